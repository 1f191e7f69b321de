/*
 * Shows a delivery form for one booking, collects who received it, where it was left, the delivery
 * status and notes, and posts these with the device's location as a status update. onCreate binds
 * the views, reads the guest flag and the booking JSON from the intent, then sets up the spinners
 * and buttons. Save runs validFormData, then needs a last known location before deliveredUpdate
 * builds the request and sends it through BookingService.statusUpdate. On success the activity
 * returns the server's updated booking JSON and the list position as a RESULT_OK result and
 * finishes. An error code of 401 logs the device out.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.SpinnerAdapter;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.BookingService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveredFormActivity extends MyVirtualFleetAppCompatActivity
{
    /**
     * bookingData is the raw booking JSON from the BOOKING_DATA extra. errorMsg is set by
     * validFormData and shown by the save listener when validation fails.
     */
    protected String bookingData;
    protected String errorMsg;
    /**
     * List position from the POSITION extra, 0 if absent; it is sent back unchanged in the result
     * so the caller can update the matching row.
     */
    int position;
    private Toolbar mToolbar;
    private TextView mAddressTV;
    private EditText mReceivedByET;
    private Spinner mLeftAtSpinner;
    private Spinner mDeliveryStatusSpinner;
    private EditText mNotesET;
    private Button mSaveBtn;
    private Button mCancelBtn;
    private Booking mBooking;
    /**
     * Stays false unless the intent carries IS_GUEST_USER; it is passed to
     * BookingService.statusUpdate with the request.
     */
    private boolean isGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivered_form);

        // Views must be bound first, because setSupportActionBar uses mToolbar and getBookingData
        // writes into mAddressTV.
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null && getIntent().hasExtra("IS_GUEST_USER"))
        {
            isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        }

        getBookingData();
        initViews();
    }

    private void getBookingData()
    {
        bookingData = getIntent().getStringExtra("BOOKING_DATA");
        position = getIntent().getIntExtra("POSITION", 0);
        mBooking = Booking.parse(bookingData);
        // Builds a two-line header such as "From: <pick-up location>" then "To: <delivery
        // location>" from the parsed booking.
        mAddressTV.setText("From: " + mBooking.getPickUpInfo().getLocation() + "\n" + "To: " + mBooking.getDeliveryInfo().getLocation());
    }

    private void initViews()
    {
        mReceivedByET.setHint("Received By*");

        // set up the left at spinner
        int leftAtArray = R.array.left_at;
        // The strings in R.array.left_at and R.array.delivery_status must match the switch labels
        // in deliveredUpdate character for character, or no code is sent for that field.
        mLeftAtSpinner.setAdapter(new SpinnerAdapter(this, R.layout.item_spinner_row, getResources().getStringArray(leftAtArray), "Receiving Department", false));

        // set up the delivery status spinner
        int deliveryStatusArray = R.array.delivery_status;
        mDeliveryStatusSpinner.setAdapter(new SpinnerAdapter(this, R.layout.item_spinner_row, getResources().getStringArray(deliveryStatusArray), "Completed Delivery", false));

        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validation runs before the location check, so an empty Received By field is
                // reported even when no location is known yet.
                if (validFormData())
                {
                    if (getLastLocation() != null)
                    {
                        // getLastLocation is called a second time here; a location must be
                        // available, otherwise nothing is sent and the user is asked to retry.
                        deliveredUpdate(getLastLocation());
                    }
                    else
                    {
                        showSnackbar("Fetching Location! Try in some time");
                    }
                }
                else
                {
                    showSnackbar(errorMsg);
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Only Received By is checked, after trimming, so input made only of spaces is judged as an
     * empty string. errorMsg is reset on each call, so an old message never stays after a
     * successful check.
     */
    private boolean validFormData()
    {
        String receivedBy = mReceivedByET.getText().toString().trim();
        boolean validData = true;
        errorMsg = "";

        if (!FormValidator.requiredField(receivedBy, 1))
        {
            validData = false;
            errorMsg = "Please fill Received By field";
        }

        return validData;
    }

    /**
     * Sends only when hasNetworkConnection is true; otherwise it returns without sending or
     * showing anything.
     */
    public void deliveredUpdate(Location lastLocation)
    {
        // if there is network connection push the request
        if (hasNetworkConnection())
        {
            //init the request object
            JSONObject deliveredRequest = new JSONObject();

            try
            {
                //init the booking_status json object
                JSONObject bookingStatus = new JSONObject();

                //init the location json object
                JSONObject location = new JSONObject();

                // When lastLocation is null the empty location object is still sent. Otherwise
                // each geocoded part is added only if present, while latitude and longitude are
                // always added.
                if (lastLocation != null)
                {
                    GeocodeData geocodeData = new GeocodeData(DeliveredFormActivity.this, lastLocation.getLatitude(), lastLocation.getLongitude());
                    if (geocodeData.getCountryName() != null)
                        location.put("country", geocodeData.getCountryName());
                    if (geocodeData.getCityName() != null)
                        location.put("city", geocodeData.getCityName());
                    if (geocodeData.getStateName() != null)
                        location.put("state", geocodeData.getStateName());
                    if (geocodeData.getZipCode() != null)
                        location.put("zip", geocodeData.getZipCode());
                    if (geocodeData.getFullAddress() != null)
                        location.put("formatted_address", geocodeData.getFullAddress());
                    location.put("latitude", lastLocation.getLatitude());
                    location.put("longitude", lastLocation.getLongitude());
                }

                // Received By is sent as typed, not trimmed, unlike the value checked in
                // validFormData.
                String receivedBy = mReceivedByET.getText().toString();
                String leftAt = mLeftAtSpinner.getSelectedItem().toString();
                String deliveryStatus = mDeliveryStatusSpinner.getSelectedItem().toString();
                String notes = mNotesET.getText().toString();

                // Maps the chosen display label to a two-letter server code, for example "Front
                // Door" becomes "fd". A label with no matching case leaves left_at out of
                // booking_status.
                switch (leftAt)
                {
                    case "Receiving Department":
                        bookingStatus.put("left_at", "re");
                        break;
                    case "Reception Desk":
                        bookingStatus.put("left_at", "rd");
                        break;
                    case "Front Door":
                        bookingStatus.put("left_at", "fd");
                        break;
                    case "Back Door":
                        bookingStatus.put("left_at", "bd");
                        break;
                    case "Side Door":
                        bookingStatus.put("left_at", "sd");
                        break;
                    case "Neighbor":
                        bookingStatus.put("left_at", "ne");
                        break;
                    case "Not Delivered":
                        bookingStatus.put("left_at", "nd");
                        break;
                    case "Other -See Notes":
                        bookingStatus.put("left_at", "os");
                        break;
                    case "Security":
                        bookingStatus.put("left_at", "se");
                        break;
                }

                // Same mapping for delivery status, for example "Damaged Goods" becomes "dg". The
                // labels here must keep their exact spelling: "Other - See notes" differs from the
                // left-at label "Other -See Notes".
                switch (deliveryStatus)
                {
                    case "Completed Delivery":
                        bookingStatus.put("delivery_status", "cd");
                        break;
                    case "Business Closed":
                        bookingStatus.put("delivery_status", "bc");
                        break;
                    case "Incorrect Address":
                        bookingStatus.put("delivery_status", "ia");
                        break;
                    case "Job Cancelled":
                        bookingStatus.put("delivery_status", "jc");
                        break;
                    case "Delivery Refused":
                        bookingStatus.put("delivery_status", "dr");
                        break;
                    case "No unloading Facilities":
                        bookingStatus.put("delivery_status", "nu");
                        break;
                    case "Damaged Goods":
                        bookingStatus.put("delivery_status", "dg");
                        break;
                    case "Incorrect Goods":
                        bookingStatus.put("delivery_status", "ig");
                        break;
                    case "Other - See notes":
                        bookingStatus.put("delivery_status", "os");
                        break;
                }

                // The form always marks the booking as delivered, whatever status was chosen, and
                // stamps delivered_at with the current time from DateHelper.
                bookingStatus.put("delivered", true);
                bookingStatus.put("received_by", receivedBy);
                bookingStatus.put("delivery_notes", notes);
                bookingStatus.put("delivered_at", DateHelper.getCurrentDateInTzFormat());
                deliveredRequest.put("booking_status", bookingStatus);
                deliveredRequest.put("location", location);
            }
            catch (JSONException e)
            {
                // After a JSONException the request is still sent, holding only the fields added
                // before the failure.
                e.printStackTrace();
            }

            // Each path through the callbacks below closes this dialog, through hideProgress or
            // dismissProgressDialog.
            showProgressDialog("Updating delivered Status to Server", "please wait");

            BookingService.statusUpdate(DeliveredFormActivity.this, mBooking.getLoadId(), isGuestUser, deliveredRequest, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try
                    {
                        hideProgress();
                        // getString converts a boolean true to "true", so both a boolean and a
                        // string value pass. A missing "success" key throws JSONException and ends
                        // in the generic failure message.
                        if (response.getString("success").equalsIgnoreCase("true"))
                        {
                            // The server's booking_status JSON goes back to the caller as
                            // BOOKING_DATA, with the original position.
                            String bookingData = response.getString("booking_status");
                            final Intent data = new Intent();
                            data.putExtra("BOOKING_DATA", bookingData);
                            data.putExtra("POSITION", position);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                        else if (response.has("error"))
                        {
                            Gson gson = new Gson();
                            // The error object is parsed with Gson. A 401 code logs the device out
                            // and then still shows the server's message.
                            ErrorModel errorModel = gson.fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();
                            if (errorModel.getCode() == 401)
                                doDeviceLogout();
                            showSnackbar(errorModel.getMessage());
                        }
                        else
                        {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Called for Volley transport or HTTP errors; the form stays open so the user
                    // can try again.
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindView(View view)
    {
        mToolbar = view.findViewById(R.id.toolbar);
        mAddressTV = view.findViewById(R.id.address);
        mReceivedByET = view.findViewById(R.id.received_by);
        mLeftAtSpinner = view.findViewById(R.id.left_at_spinner);
        mDeliveryStatusSpinner = view.findViewById(R.id.delivery_status_spinner);
        mNotesET = view.findViewById(R.id.notes);
        mSaveBtn = view.findViewById(R.id.save_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);
    }
}

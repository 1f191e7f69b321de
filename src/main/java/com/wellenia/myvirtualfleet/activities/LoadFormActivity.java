/*
 * Shows a form for marking a booking as loaded, with an ETA chosen from a date-time picker plus
 * item count, weight and notes, and posts these with the device's location as a status update. The
 * activity implements DateTimePickerDialog.OnDateTimeSetListener, so the picker opened from the
 * ETA field reports its choice through DateTimeSet. Save requires a non-empty ETA and a last known
 * location before loadedUpdate builds booking_status and location JSON and sends them through
 * BookingService.statusUpdate. A success result returns the updated booking JSON and the list
 * position to the caller.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.customui.DateTimePickerDialog;
import com.wellenia.myvirtualfleet.customui.SimpleDateTimePicker;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.BookingService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadFormActivity extends MyVirtualFleetAppCompatActivity implements DateTimePickerDialog.OnDateTimeSetListener
{
    /**
     * Holds the last accepted ETA and starts as the current time; the request is built from the
     * ETA field's text, not from this value.
     */
    Calendar calendar = Calendar.getInstance();
    protected String bookingData;
    protected String errorMsg;
    int position;
    private Toolbar mToolbar;
    private TextView mAddressTV;
    private EditText mEtaET;
    private EditText mNoOfItemsET;
    private EditText mWeightET;
    private EditText mNotesET;
    private Button mSaveBtn;
    private Button mCancelBtn;
    private Booking mBooking;
    /**
     * Stays false unless the intent carries IS_GUEST_USER; it is forwarded to statusUpdate.
     */
    private boolean isGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_form);

        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);

        if (getIntent() != null && getIntent().hasExtra("IS_GUEST_USER"))
        {
            isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getBookingData();
        initViews();
    }

    private void getBookingData()
    {
        bookingData = getIntent().getStringExtra("BOOKING_DATA");
        position = getIntent().getIntExtra("POSITION", 0);
        mBooking = Booking.parse(bookingData);
        // Builds the "From:" and "To:" header from the pick-up and delivery locations of the
        // parsed booking.
        mAddressTV.setText("From: " + mBooking.getPickUpInfo().getLocation() + "\n" + "To: " + mBooking.getDeliveryInfo().getLocation());
    }

    private void initViews()
    {
        mEtaET.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is disabled while the picker is open so a second tap cannot open
                // another one; every branch of DateTimeSet enables it again.
                mEtaET.setEnabled(false);
                SimpleDateTimePicker.make(LoadFormActivity.this, getSupportFragmentManager()).show();
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validFormData())
                {
                    if (getLastLocation() != null)
                    {
                        // loadedUpdate reads lastLocation without a null check, so this guard is
                        // what keeps it non-null.
                        loadedUpdate(getLastLocation());
                    }
                    else
                        showSnackbar("Fetching Location! Try in some time");
                }
                else
                    showSnackbar(errorMsg);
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

    @Override
    public void DateTimeSet(Calendar date)
    {
        // A null date only enables the field again. before() compares with the current instant, so
        // a time even one minute in the past is rejected and the field keeps its old text.
        if (date != null)
        {
            if (date.before(Calendar.getInstance()))
            {
                showSnackbar("Please select a valid Date & time");
                mEtaET.setEnabled(true);
            }
            else
            {
                calendar = date;
                // The readable text stored here is later passed to DateHelper.getDateInTzFormat in
                // loadedUpdate, so the two DateHelper formats must agree.
                mEtaET.setText(DateHelper.getReadableDate(date));
                mEtaET.setEnabled(true);
            }
        }
        else
            mEtaET.setEnabled(true);
    }

    /**
     * Only the ETA is checked; item count, weight and notes may be empty and are sent as empty
     * strings.
     */
    private boolean validFormData()
    {
        String noOfItems = mNoOfItemsET.getText().toString().trim();
        String weight = mWeightET.getText().toString().trim();
        String eta = mEtaET.getText().toString().trim();
        String notes = mNotesET.getText().toString().trim();
        boolean validData = true;
        errorMsg = "";

        if (!FormValidator.requiredField(eta, 3))
        {
            validData = false;
            errorMsg = "Please enter ETA for this delivery";
        }
        return validData;
    }

    /**
     * Sends only when hasNetworkConnection is true and otherwise returns silently. Callers must
     * pass a non-null location, because it is read without a check.
     */
    public void loadedUpdate(Location lastLocation)
    {
        // if there is network connection push the request
        if (hasNetworkConnection())
        {
            //init the request object
            JSONObject locationRequest = new JSONObject();

            // Values are trimmed and sent as strings; weight and item count are not turned into
            // numbers.
            String noOfItems = mNoOfItemsET.getText().toString().trim();
            String weight = mWeightET.getText().toString().trim();
            String eta = mEtaET.getText().toString().trim();
            String notes = mNotesET.getText().toString().trim();

            try
            {
                //init the booking_status json object
                JSONObject bookingStatus = new JSONObject();

                //init the location json object
                JSONObject location = new JSONObject();

                // Each geocoded part is added only when present, while latitude and longitude are
                // always sent.
                GeocodeData geocodeData = new GeocodeData(LoadFormActivity.this, lastLocation.getLatitude(), lastLocation.getLongitude());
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

                // loaded_at is the time of sending, while eta is the time the user picked,
                // converted from the field's readable text.
                bookingStatus.put("loaded", true);
                bookingStatus.put("loaded_at", DateHelper.getCurrentDateInTzFormat());
                bookingStatus.put("weight", weight);
                bookingStatus.put("no_of_items", noOfItems);
                bookingStatus.put("eta", DateHelper.getDateInTzFormat(eta));
                bookingStatus.put("loaded_notes", notes);
                locationRequest.put("booking_status", bookingStatus);
                locationRequest.put("location", location);
            }
            catch (JSONException e)
            {
                // After a JSONException the request is still sent, holding only the fields added
                // before the failure.
                e.printStackTrace();
            }

            // Each response path below closes this dialog, through hideProgress or
            // dismissProgressDialog.
            showProgressDialog("Updating loaded Status to Server", "please wait");

            BookingService.statusUpdate(LoadFormActivity.this, mBooking.getLoadId(), isGuestUser, locationRequest, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try
                    {
                        hideProgress();
                        // A missing "success" key throws JSONException and falls into the generic
                        // failure message below.
                        if (response.getString("success").equalsIgnoreCase("true"))
                        {
                            // The server's booking_status JSON goes back as BOOKING_DATA together
                            // with the original position.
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
                            ErrorModel errorModel = gson.fromJson(response.getString("error"), ErrorModel.class);
                            // Error code 401 logs the device out. Code 701 still closes the form
                            // with RESULT_OK but without BOOKING_DATA, so the caller must handle a
                            // result that carries only the position. Any other code shows its
                            // message and keeps the form open.
                            if (errorModel.getCode() == 401)
                            {
                                dismissProgressDialog();
                                doDeviceLogout();
                            }
                            else if (errorModel.getCode() == 701)
                            {
                                showSnackbar(errorModel.getMessage());
                                final Intent data = new Intent();
                                data.putExtra("POSITION", position);
                                setResult(RESULT_OK, data);
                                dismissProgressDialog();
                                finish();
                            }
                            else
                            {
                                showSnackbar(errorModel.getMessage());
                                dismissProgressDialog();
                            }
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
                    // Transport or HTTP failure; the form stays open so the user can try again.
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
        // Views are looked up in the window's decor view. This must run before setSupportActionBar
        // and getBookingData, which use these fields.
        mToolbar = view.findViewById(R.id.toolbar);
        mAddressTV = view.findViewById(R.id.address);
        mNoOfItemsET = view.findViewById(R.id.no_of_items);
        mWeightET = view.findViewById(R.id.weight);
        mEtaET = view.findViewById(R.id.delivery_eta);
        mNotesET = view.findViewById(R.id.notes);
        mSaveBtn = view.findViewById(R.id.save_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);
    }
}

/*
 * Lets a driver edit the notes on one booking and save them to the server. The booking arrives as
 * a JSON string in the BOOKING_DATA extra, and its existing driver notes pre-fill the text field.
 * Save sends the notes through BookingService.statusUpdate with the booking's load id and the
 * IS_GUEST_USER flag. On success the server's booking_status string and the incoming POSITION are
 * returned to the caller with RESULT_OK before the activity finishes; failures stay on screen with
 * a snackbar.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.BookingService;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesActivity extends MyVirtualFleetAppCompatActivity {
    private Toolbar mToolbar;
    private String mNotes;
    private EditText mNotesET;
    private Button mSaveBtn;
    private Button mCancelBtn;
    private Booking mBooking;
    /**
     * The raw extra as received; mBooking is parsed from it.
     */
    protected String bookingData;
    /**
     * Index the caller passed in, handed back unchanged in the result so the caller can update the
     * matching entry; defaults to 0 when the extra is absent.
     */
    private int position;
    private boolean isGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        // Must run before getBookingData and initViews, which both use mNotesET.
        bindView(getWindow().getDecorView());

        setSupportActionBar(mToolbar);

        if(getIntent() != null && getIntent().hasExtra("IS_GUEST_USER")) {
            isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        }

        // Get a support ActionBar corresponding to this toolbar
        if (getSupportActionBar() != null)
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getBookingData();
        // Runs after the notes are filled in so the cursor lands at the end of any existing text.
        initViews();
    }

    private void getBookingData() {
        bookingData = getIntent().getStringExtra("BOOKING_DATA");
        position = getIntent().getIntExtra("POSITION", 0);
        mBooking = Booking.parse(bookingData);
        if(mBooking.getBookingStatus() != null && mBooking.getBookingStatus().getDriverNotes() != null) {
            mNotesET.setText(mBooking.getBookingStatus().getDriverNotes());
        }
    }

    private void initViews() {
        mNotesET.setSelection(mNotesET.getText().length());

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotes = mNotesET.getText().toString();

                // Only an exactly empty string is rejected; whitespace-only notes are sent.
                if(mNotes.equals("") || mNotes == null) {
                    showSnackbar("Your have empty notes, please fill in to save your notes");
                } else {
                    saveNotes();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void saveNotes() {
        if (hasNetworkConnection()) {

            // The request body has the form {"booking_status": {"driver_notes": text}}; the text
            // is read again from the field, not taken from mNotes.
            JSONObject object = new JSONObject();
            try {
                JSONObject objectData = new JSONObject();
                objectData.put("driver_notes", mNotesET.getText().toString());

                object.put("booking_status", objectData);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            showProgressDialog("Updating delivered Status to Server", "please wait");

            BookingService.statusUpdate(NotesActivity.this, mBooking.getLoadId(), isGuestUser, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Notes Response: " + response.toString());
                    try {
                        hideProgress();
                        // A missing success key throws JSONException and ends in the generic
                        // failure snackbar below; getString yields "true" for a JSON boolean true,
                        // so both a string and a boolean pass.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            String bookingStatusResponse = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingStatusResponse);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if(response.has("error")) {
                                // The error value is read back as a string and mapped by Gson onto
                                // ErrorModel; a 401 code logs the device out before the error
                                // message is shown.
                                ErrorModel errorModel = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                                dismissProgressDialog();

                                if(errorModel.getCode() == 401) {
                                    doDeviceLogout();
                                }

                                showSnackbar(errorModel.getMessage());
                            } else {
                                showSnackbar("Could not update status to server");
                                dismissProgressDialog();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update your notes to server");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Up and Cancel both leave through onBackPressed without calling setResult, so the
            // caller receives RESULT_CANCELED and no data.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindView(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mNotesET = view.findViewById(R.id.notes);
        mSaveBtn = view.findViewById(R.id.save_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);
    }
}

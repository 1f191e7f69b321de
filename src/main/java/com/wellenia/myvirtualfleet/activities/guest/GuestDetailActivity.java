package com.wellenia.myvirtualfleet.activities.guest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.gcm.RegistrationIntentService;
import com.wellenia.myvirtualfleet.models.Company;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.webservice.GuestService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guest driver signs in with the guest id of a booking and gives their details; the booking then
 * opens in GuestBookingActivity.
 */
public class GuestDetailActivity extends MyVirtualFleetAppCompatActivity {

    private EditText mGuestIdET, mFirstNameET, mLastNameET, mPhoneET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Guest driver");
        }
        mGuestIdET = findViewById(R.id.guest_id);
        mFirstNameET = findViewById(R.id.first_name);
        mLastNameET = findViewById(R.id.last_name);
        mPhoneET = findViewById(R.id.phone);
        findViewById(R.id.guest_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                signIn();
            }
        });
    }

    private void signIn() {
        final String guestId = mGuestIdET.getText().toString().trim();
        if (!FormValidator.requiredField(guestId, 1)) {
            showSnackbar("Please enter your guest id");
            return;
        }
        if (!hasNetworkConnection()) {
            return;
        }
        showProgressDialog("Signing in", "Please wait");
        GuestService.getUserAuthToken(this, new JSONObject(), guestId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        Gson gson = new Gson();
                        getSessionData().setJsonObjectPreference("GUEST_USER_DATA", gson.fromJson(response.getString("user"), User.class));
                        getSessionData().setJsonObjectPreference("GUEST_COMPANY_DATA", gson.fromJson(response.getString("company"), Company.class));
                        getSessionData().setPreference("GUEST_BOOKING_ID", response.getString("booking_id"));
                        sendDetails(response.getString("booking_id"));
                    } else {
                        dismissProgressDialog();
                        showSnackbar(new Gson().fromJson(response.getString("error"), ErrorModel.class).getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showSnackbar("Could not sign in, please try again");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showSnackbar("Could not sign in, please try again");
            }
        });
    }

    /**
     * Sends the guest's details with the guest's headers; the booking opens whatever the answer,
     * since the guest is signed in already.
     */
    private void sendDetails(final String bookingId) {
        JSONObject params = new JSONObject();
        try {
            JSONObject driver = new JSONObject();
            driver.put("first_name", mFirstNameET.getText().toString().trim());
            driver.put("last_name", mLastNameET.getText().toString().trim());
            driver.put("phone", mPhoneET.getText().toString().trim());
            params.put("driver", driver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> done = response -> openBooking(bookingId);
        GuestService.updateGuestDetails(this, params, done, error -> openBooking(bookingId));
    }

    private void openBooking(String bookingId) {
        dismissProgressDialog();
        startService(new Intent(this, RegistrationIntentService.class));
        Intent booking = new Intent(this, GuestBookingActivity.class);
        booking.putExtra("BOOKING_ID", bookingId);
        booking.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(booking);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestDetailActivity;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.gcm.RegistrationIntentService;
import com.wellenia.myvirtualfleet.models.Company;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.webservice.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a stored session goes straight on (a driver to MainActivity, a guest with a stored
 * booking to GuestBookingActivity); otherwise the driver signs in here.
 */
public class LoginActivity extends MyVirtualFleetAppCompatActivity {

    private EditText mUsernameET, mPasswordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSessionData().getBooleanPreference("IS_USER_LOGGED_IN")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        if (getSessionData().getPreferenceDefNull("GUEST_BOOKING_ID") != null) {
            Intent guestBooking = new Intent(this, GuestBookingActivity.class);
            guestBooking.putExtra("BOOKING_ID", getSessionData().getPreference("GUEST_BOOKING_ID"));
            startActivity(guestBooking);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
        mUsernameET = findViewById(R.id.username);
        mPasswordET = findViewById(R.id.password);
        Button loginBtn = findViewById(R.id.login_btn);
        TextView guestLoginTV = findViewById(R.id.guest_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                login();
            }
        });
        guestLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, GuestDetailActivity.class));
            }
        });
    }

    private void login() {
        String username = mUsernameET.getText().toString().trim();
        String password = mPasswordET.getText().toString();
        if (!FormValidator.requiredField(username, 1)) {
            showSnackbar("Please enter your username or email");
            return;
        }
        if (!FormValidator.requiredField(password, 1)) {
            showSnackbar("Please enter your password");
            return;
        }
        if (!hasNetworkConnection()) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            JSONObject user = new JSONObject();
            user.put("login", username);
            user.put("password", password);
            params.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog("Signing in", "Please wait");
        LoginService.login(this, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        startSession(response);
                    } else {
                        ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                        showSnackbar(error.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Stores what the other screens read of the signed-in driver, registers the push token and
     * opens the main screen.
     */
    private void startSession(JSONObject response) throws JSONException {
        Gson gson = new Gson();
        JSONObject userJSON = response.getJSONObject("user");
        User user = gson.fromJson(userJSON.toString(), User.class);
        Company company = gson.fromJson(response.getString("company"), Company.class);
        getSessionData().setPreference("AUTH_TOKEN", user.getAuthToken());
        getSessionData().setPreference("CURRENT_LOGGED_IN_USERNAME", user.getUserName());
        getSessionData().setPreference("CURRENT_LOGGED_IN_EMAIL_ID", user.getEmail());
        getSessionData().setJsonObjectPreference("CURRENT_USER_DATA", user);
        getSessionData().setJsonObjectPreference("COMPANY_DATA", company);
        getSessionData().setPreference("AVAILABILITY_STATUS", userJSON.optString("status", "unavailable"));
        getSessionData().setPreference("IS_TRACKING_ON", userJSON.optBoolean("tracking", false));
        getSessionData().setPreference("IS_USER_LOGGED_IN", true);
        updateIntervalTime(company.getUpdateIntervalMin());
        startService(new Intent(this, RegistrationIntentService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

/*
 * Gets a GCM registration token on the IntentService worker thread, stores it in session
 * preferences and registers it with the server. sendRegistrationToServer chooses by account type:
 * a logged-in user needs a non-empty token, and a guest needs stored GUEST_USER_DATA. Both post
 * the same device JSON through LoginService.sendToken and record success in separate flags.
 * Whether or not the token is obtained, a local EXTRA_INTENT_GCM_REGISTRATION_COMPLETE broadcast
 * is sent at the end.
 */
package com.wellenia.myvirtualfleet.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.webservice.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Uses the configured sender ID and the "GCM" scope. An exception here skips both
            // storing and sending and goes to the catch.
            String token = instanceID.getToken(getResources().getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            // Log
            MyVirtualFleetLog.i(TAG, "GCM Registration Token received");
            // Stored GCM registration token
            SessionData.getInstance(this).setPreference("GCM_REGISTRATION_TOKEN", token);

            // Runs after the token is stored, so the preference keeps the token even if the upload
            // fails.
            sendRegistrationToServer(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            SessionData sessionData = SessionData.getInstance(this);
            // Clearing this flag marks the token as not registered; only the logged-in success
            // callback sets it to true.
            sessionData.setPreference("SENT_TOKEN_TO_SERVER", false);
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("EXTRA_INTENT_GCM_REGISTRATION_COMPLETE");
        // Sent on both the success and failure paths, so listeners must check the stored flags and
        // not assume success.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        // Logged-in users come first: a user who is logged in and also has guest data is
        // registered only through this branch.
        if (SessionData.getInstance(this).getBooleanPreference("IS_USER_LOGGED_IN")) {
            try {
                if (token != null && !token.isEmpty()) {
                    // Builds a body of the form {"device": {"identifier": 1, "push_token": token,
                    // "os": release, "model": model, "app": version string}}.
                    JSONObject jsonBody = new JSONObject();
                    JSONObject deviceData = new JSONObject();
                    deviceData.put("identifier", 1);
                    deviceData.put("push_token", token);
                    deviceData.put("os", Build.VERSION.RELEASE);
                    deviceData.put("model", Build.MODEL);
                    deviceData.put("app", "1.10.46");
                    jsonBody.put("device", deviceData);

                    // Only a "success" value of "true" sets SENT_TOKEN_TO_SERVER. A false result
                    // or an error is only logged and leaves the flag as it was. The trailing
                    // argument is false here and true on the guest branch.
                    LoginService.sendToken(this, jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("success").equals("true")) {
                                    SessionData.getInstance(RegistrationIntentService.this).setPreference("SENT_TOKEN_TO_SERVER", true);
                                } else {
                                    MyVirtualFleetLog.w(TAG, "success is false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When the user is not logged in and there is no guest data, nothing is sent.
            if(SessionData.getInstance(this).containsPreference("GUEST_USER_DATA")) {
                try {
                    JSONObject jsonBody = new JSONObject();
                    JSONObject deviceData = new JSONObject();
                    deviceData.put("identifier", 1);
                    deviceData.put("push_token", token);
                    deviceData.put("os", Build.VERSION.RELEASE);
                    deviceData.put("model", Build.MODEL);
                    deviceData.put("app", "1.10.46");
                    jsonBody.put("device", deviceData);

                    // On success this sets GUEST_TOKEN_SENT_TO_SERVER, a flag separate from the
                    // logged-in one.
                    LoginService.sendToken(this, jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("success").equals("true")) {
                                    SessionData.getInstance(RegistrationIntentService.this).setPreference("GUEST_TOKEN_SENT_TO_SERVER", true);
                                } else {
                                    MyVirtualFleetLog.w(TAG, "Devices update success is false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

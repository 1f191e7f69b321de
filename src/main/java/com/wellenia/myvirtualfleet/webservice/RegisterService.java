/*
 * Submits a registration form as a POST to "api/v1/contact" with the shared default headers.
 */
package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Apis for registration
 *
 */

public class RegisterService extends MyVirtualFleetRequestService {

    private static final String SERVICE_PATH = "contact";

    public static JsonObjectRequest register(final Context context,
                                             JSONObject params, Listener<JSONObject> success,
                                             ErrorListener failure) {

        // Token headers are added only when a session token is stored, so this call works before
        // any login.
        JsonObjectRequest register = postData(context, MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH,
                params, success, failure);
        return register;
    }

}

package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Apis related to Login
 *
 */
public class LoginService extends MyVirtualFleetRequestService {

    /**
     * Has a trailing "/" and no "api/v1/" prefix, so the login paths are relative to the base URL,
     * e.g. "users/sign_in".
     */
    private static final String SERVICE_PATH = "users/";
    private static final String LOGIN_SERVICE_PATH = "sign_in";
    private static final String LOGOUT_SERVICE_PATH = "logout";
    private static final String TOKEN_SERVICE_PATH = "devices";
    private static final String FORGET_PASSWORD_PATH = "password";

    public static JsonObjectRequest login(final Context context,
                                          JSONObject params, Listener<JSONObject> success,
                                          ErrorListener failure) {

        JsonObjectRequest login = postData(context, SERVICE_PATH + LOGIN_SERVICE_PATH, params, success, failure);
        return login;
    }

    public static JsonObjectRequest logout(final Context context, JSONObject params,
                                           Listener<JSONObject> success, ErrorListener failure) {

        // Uses the PUT overload without isGuest, so the headers depend only on whether the Context
        // is a GuestBookingActivity.
        JsonObjectRequest logout = updateObject(context, SERVICE_PATH + LOGOUT_SERVICE_PATH, params, success,
                failure);
        return logout;
    }

	/**
	 * for sending device token to server
	 * @param context
	 * @param params device token
	 * @param success
	 * @param failure
     * @return
     */
    public static JsonObjectRequest sendToken(final Context context, JSONObject params,
                                              Listener<JSONObject> success, ErrorListener failure,boolean isGuest) {

        // Unlike the other calls in this class, this path has the "api/v1/" prefix:
        // "api/v1/devices".
        JsonObjectRequest token = updateObject(context, MVF_API_VERSION_SERVICE_PATH + TOKEN_SERVICE_PATH, params, success,
                failure,isGuest);
        return token;
    }

    /**
     * For sending user email for forget password.
     *
     * @param context
     *            - application context
     * @param params
     *            - params
     * @param success
     *            - success action
     * @param failure
     *            - failure action
     * @return
     */
    public static JsonObjectRequest forgetPassword(final Context context, JSONObject params,
                                                   Listener<JSONObject> success, ErrorListener failure) {

        // Sends a POST to "users/password"; resetPassword sends a PUT to the same path.
        JsonObjectRequest forgetPassword = postData(context, SERVICE_PATH + FORGET_PASSWORD_PATH, params, success,
                failure);
        return forgetPassword;
    }

    /**
     * For resetting a user password.
     *
     * @param context
     *            - application context
     * @param params
     *            - params
     * @param success
     *            - success action
     * @param failure
     *            - failure action
     * @return
     */
    public static JsonObjectRequest resetPassword(final Context context, JSONObject params,
                                                  Listener<JSONObject> success, ErrorListener failure) {

        // Same path as forgetPassword; only the HTTP method (PUT) tells the server which action is
        // meant.
        JsonObjectRequest resetPassword = updateObject(context, SERVICE_PATH + FORGET_PASSWORD_PATH, params,
                success, failure);
        return resetPassword;
    }
}

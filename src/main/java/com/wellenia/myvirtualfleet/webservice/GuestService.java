/*
 * Adds guest-driver calls on top of DriverService and reuses its "drivers" path. One call posts to
 * a path for a single guest under drivers to obtain an auth token. The other sends a PUT to
 * "api/v1/drivers" through a private helper whose headers always come from the stored guest user,
 * whatever the context. Both requests are queued at once and returned.
 */
package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Api's for guest driver
 *
 */
public class GuestService extends DriverService{

    private static final String GUEST_SERVICE_PATH = "guest";

    public static JsonObjectRequest getUserAuthToken(
            final Context context, JSONObject params, String gId, Listener<JSONObject> success,
            ErrorListener failure) {

        // Example: gId "7" gives "api/v1/drivers/7/guest"; postData adds token headers only when a
        // non-empty session token is stored.
        String path = MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH +"/" + gId+ "/" + GUEST_SERVICE_PATH;

        JsonObjectRequest userAuth = postData(context, path, params, success, failure);
        return userAuth;
    }

    /**
     * For Updating Guest Driver Detail
     * @param context for creating JsonObjectRequest
     * @param param update fields
     * @return
     */
    public static JsonObjectRequest updateGuestDetails(
            final Context context, JSONObject param, Listener<JSONObject> success,
            ErrorListener failure) {

        String path = MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH ;

        // Unlike updateObject, this helper never looks at the context or an isGuest flag; it
        // always sends guest headers.
        JsonObjectRequest userAuth = updateGuestData(context, path, param, success, failure);
        return userAuth;
    }

    /**
     * For updating guest data of guest driver
     * @param context for creation of JsonObjectRequest
     * @param path of request
     * @param params update data
     * @return
     */
    private static JsonObjectRequest updateGuestData(final Context context,
                                                String path, final JSONObject params,
                                                Listener<JSONObject> success, ErrorListener failure) {
        // The base URL comes from the string resource, so the path must not start with a slash.
        final String url = getBaseUrl(context) + path;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
                params, success, failure) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token comes from the
                // guest user stored at that moment and not at creation.
                Map<String, String> headers = new HashMap<String, String>();
                headers = getGuestHeaderMap(context, headers);

                return headers;
            }

        };

        MyVirtualFleetLog.d("Request", request + "");
        // The request is returned even when start does not queue it because the device is offline.
        start(context, request);
        return request;
    }

}

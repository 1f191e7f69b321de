package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.webservice.utils.ConnectionCheck;
import com.wellenia.myvirtualfleet.webservice.utils.QueueSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Provide support for GET, POST and PUT to MyVirtualFleet API.
 */
public class MyVirtualFleetRequestService {
	/**
	 * TIMEOUT is 60000 ms; start() uses UPLOAD_TIMEOUT instead for every request.
	 */
	public static final int TIMEOUT = 60 * 1000;
	public static final int UPLOAD_TIMEOUT = 180 * 1000;
	/**
	 * 0 retries, so a timeout reaches the error listener right away and nothing is sent twice.
	 */
	public static final int UPLOAD_RETRY = 0;

	/**
	 * API version path, should be prepended to service path
	 */
	public static final String MVF_API_VERSION_SERVICE_PATH = "api/v1/";
	/**
	 * Add query string from <code>HashMap</code> to the <code>URL</code>
	 * 
	 * @param firstPartUrl
	 * @param parameters
	 * @return
	 */
	public static String addMapToUrl(String firstPartUrl,
			HashMap<String, String> parameters) {
		StringBuilder url = new StringBuilder(firstPartUrl);
		// Any "?" already in the URL, not only in the query, makes the parameters be appended with
		// "&".
		if (!firstPartUrl.contains("?")) {
			url.append("?");
		} else {
			url.append('&');
		}
		// Keys and values are URL-encoded as UTF-8, so a value holding "&" or "=" stays one value.
		// The order follows HashMap iteration order.
		Iterator<Entry<String, String>> itr = parameters.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> pairs = itr.next();
			try {
				url.append(URLEncoder.encode(pairs.getKey(), "UTF-8"));
				url.append('=');
				url.append(URLEncoder.encode(pairs.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}

			// Every pair ends with "&", and an empty map still leaves a "?" or "&" at the end.
			url.append('&');

		}

		return url.toString();
	}

	/**
	 * Get API base URL
	 * 
	 * @param context
	 * @return <code>String</code>
	 */
	public static String getBaseUrl(Context context) {
		String baseUrl = context.getResources().getString(
				R.string.myvirtualfleet_api_base_url);

		return baseUrl;
	}

	/**
	 * Get API base URL For Driver Update
	 *
	 * @param context
	 * @return <code>String</code>
	 */
	public static String getBaseUrlForDriverUpdate(Context context) {
		String baseUrl = context.getResources().getString(
				R.string.myvirtualfleet_api_base_url_for_driver_update);

		return baseUrl;
	}
	
	/**
	 * Check for network connection.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkForConnection(Context context) {
		return ConnectionCheck.checkOnline(context);

	}

	/**
	 * Start a Http Request
	 * 
	 * @param context
	 * @param request
	 */
	public static void start(final Context context,
			final Request<?> request) {

		// When offline the request is not sent; its error listener gets a NoConnectionError on the
		// main thread, as Volley delivers errors.
		if (checkForConnection(context)) {

			// retry for timeout Exception
			request.setRetryPolicy(new DefaultRetryPolicy(
					MyVirtualFleetRequestService.UPLOAD_TIMEOUT,
					MyVirtualFleetRequestService.UPLOAD_RETRY,
					0.0F));

			// For starting request
			QueueSingleton.getInstance(context).addToRequestQueue(
					request);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					request.deliverError(new NoConnectionError());
				}
			});
		}
	}

	private static String getApiToken(final Context context) {
		SessionData sessionData = SessionData.getInstance(context);
		return sessionData.getPreference("AUTH_TOKEN");
	}

	private static String getUsername(final Context context) {
		SessionData sessionData = SessionData.getInstance(context);
		return sessionData.getPreference("CURRENT_LOGGED_IN_USERNAME");
	}
	
	/**
	 * Get default header map with authenticated information
	 * 
	 * @param context
	 *            - application context
	 * @param headers
	 *            - HashMap
	 * @return Map<String, String
	 */
	private static Map<String, String> getDefaultHeaderMap(
			final Context context,
			Map<String, String> headers) {
		// The guest check depends on the runtime type of the Context; an application Context
		// always gets the default user's headers.
		if (context instanceof GuestBookingActivity){

			headers= getGuestHeaderMap(context, headers);

		}else {
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");

			String userToken = getApiToken(context);
			String username = getUsername(context);

			// Token headers are added only when a token is present, so requests made before login
			// go out without X-User-* headers.
			if (userToken != null && !userToken.isEmpty()) {

				headers.put("X-User-Token", userToken);
				headers.put("X-User-Username", username);
			}
		}
		return headers;
	}

	/**
	 * for guest login header
	 * @param context
	 * @param headers
     * @return
     */
	protected static Map<String, String> getGuestHeaderMap(final Context context,
														Map<String, String> headers) {
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		User guestUser = User.getGuestUser(context);
		String userToken = guestUser.getAuthToken();
		String username = guestUser.getUserName();

		if (userToken != null && !userToken.isEmpty()) {

			headers.put("X-User-Token", userToken);
			headers.put("X-User-Username", username);
		}

		return headers;
	}

	/**
	 * Get multipart header map with authenticated information
	 *
	 * @param context
	 *            - application context
	 * @param headers
	 *            - HashMap
	 * @param isGuest
	 *            - use the guest user's credentials
	 * @return Map<String, String
	 */
	public static Map<String, String> getMultiPartAuthHeader(final Context context,
														   Map<String, String> headers, final boolean isGuest) {
		// Content-Type here is multipart/form-data with no boundary parameter.
		String userToken ="";
		String username="";
		headers.put("Content-Type", "multipart/form-data");
		headers.put("Accept", "application/json");
		if(isGuest){
			User guestUser = User.getGuestUser(context);
			userToken = guestUser.getAuthToken();
			username = guestUser.getUserName();
		}
		else{
			userToken = getApiToken(context);
			username = getUsername(context);
		}

		if (userToken != null && !userToken.isEmpty()) {

			headers.put("X-User-Token", userToken);
			headers.put("X-User-Username", username);
		}
		return headers;
	}

	/**
	 * Post data to a specific path
	 * 
	 * @param context
	 *            - application context
	 * @param path
	 *            - service path
	 * @param params
	 *            - params
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest postData(final Context context, String path,
											 final JSONObject params, Listener<JSONObject> success, ErrorListener failure) {
		// path is relative to the base URL; callers add "api/v1/" themselves where it is needed.
		final String url = getBaseUrl(context) + path;

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				params, success, failure) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}

		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * Delete resouce on server
	 * 
	 * @param context
	 *            - application context
	 * @param deletePath
	 *            - service path
	 * @param jsonObject
	 *            - request body
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest deleteData(final Context context,
			final String deletePath,
			final JSONObject jsonObject, final Listener<JSONObject> success,
			final ErrorListener failure) {
		final String url = getBaseUrl(context) + deletePath;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url,
				jsonObject, success, failure) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);
				// The override header is added after the default headers, so it is sent with every
				// DELETE request.
				headers.put("X-HTTP-Method-Override", "DELETE");
				return headers;
			}
		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * Get response from <code>URL</code>
	 * 
	 * @param context
	 *            - application context
	 * @param servicePath
	 *            - service path
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * 
	 * @return
	 */
	public static StringRequest getStringResponse(final Context context,
			final String servicePath, Listener<String> success,
			ErrorListener failure) {
		final String url = getBaseUrl(context) + servicePath;

		StringRequest request = new StringRequest(Request.Method.GET, url, success,
				failure) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}
		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * Get a Json Object
	 * 
	 * @param context
	 *            - application context
	 * @param servicePath
	 *            - service path
	 * @param id
	 *            - parameter to append to the service path
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest getObject(Context context,
			String servicePath, int id, Listener<JSONObject> success,
			ErrorListener failure) {

		// id is followed by "/": servicePath "items/" with id 5 gives "items/5/".
		final String url = getBaseUrl(context) + servicePath + id + "/";

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				null, success, failure) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}
		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * For whole Updating object values
	 *
	 * @param context
	 *            - application context
	 * @param servicePath
	 *            - service path
	 * @param params
	 *            - params
	 * @param id
	 *            - parameter to append to the service path
	 * @param listener
	 *            - success action
	 * @param errorListener
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest updateObject(final Context context,
			String servicePath, int id, JSONObject params,
			Listener<JSONObject> listener, ErrorListener errorListener) {

		final String url = getBaseUrl(context) + servicePath + id + "/";

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
				params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}

		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * update data with guest or default header
	 * @param context for creating JsonObjectRequest
	 * @param path of request
	 * @param params update data
     * @return
	 * @param listener for creating JsonObjectRequest
	 * @param errorListener for creating JsonObjectRequest
	 * @param isGuest for Guest header
     */
	public static JsonObjectRequest updateObject(final Context context,
												 String path, final JSONObject params,
												 Listener<JSONObject> listener, ErrorListener errorListener
			, final boolean isGuest) {
		final String url = getBaseUrl(context) + path;

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
				params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// isGuest forces guest headers; otherwise getDefaultHeaderMap can still pick guest
				// headers from the Context type.
				if (isGuest) {
					headers = getGuestHeaderMap(context, headers);
				} else {
					headers = getDefaultHeaderMap(context, headers);
				}

				return headers;
			}

		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * update data of driver_actual
	 * @param context for creating JsonObjectRequest
	 * @param path of request
	 * @param params update data
	 * @return
	 * @param listener for creating JsonObjectRequest
	 * @param errorListener for creating JsonObjectRequest
	 * @param isGuest for Guest header
	 */
	public static JsonObjectRequest updateObjectForDriver(final Context context,
												 String path, final JSONObject params,
												 Listener<JSONObject> listener, ErrorListener errorListener
			, final boolean isGuest) {
		// Only the base URL differs from updateObject with isGuest; the path and headers are built
		// the same way.
		final String url = getBaseUrlForDriverUpdate(context) + path;

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
				params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (isGuest) {
					headers = getGuestHeaderMap(context, headers);
				} else {
					headers = getDefaultHeaderMap(context, headers);
				}

				return headers;
			}

		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}
	/**
	 * Update object values at a path
	 * @param context
	 * @param path
	 * @param params
	 * @param listener
	 * @param errorListener
     * @return
     */
	public static JsonObjectRequest updateObject(final Context context,
			String path, final JSONObject params,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		final String url = getBaseUrl(context) + path;

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
				params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}

		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}
	/**
	 * Update object partially, update some values Only
	 * 
	 * @param context
	 *            - application context
	 * @param servicePath
	 *            - service path
	 * @param params
	 *            - params
	 * @param id
	 *            - parameter to append to the service path
	 * @param listener
	 *            - success action
	 * @param errorListener
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest partialUpdateObject(final Context context,
			String servicePath, int id, final JSONObject params,
			Listener<JSONObject> listener, ErrorListener errorListener) {

		final String url = getBaseUrl(context) + servicePath + id + "/";

		// Sent as a PUT, with the PATCH semantics given by the X-HTTP-Method-Override header.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
				params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);
				headers.put("X-HTTP-Method-Override", "PATCH");
				return headers;
			}
		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

	/**
	 * Get a Json Object
	 * 
	 * @param context
	 *            - application context
	 * @param servicePath
	 *            - service path
	 * @param listener
	 *            - success action
	 * @param errorListener
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest getJSONObject(Context context,
			String servicePath, Listener<JSONObject> listener,
			ErrorListener errorListener) {

		final String url = getBaseUrl(context) + servicePath;
		// A null body makes this a plain GET with no JSON payload.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				null, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers = getDefaultHeaderMap(context, headers);

				return headers;
			}
		};

		MyVirtualFleetLog.d("Request", request + "");
		start(context, request);
		return request;
	}

}

/*
 * Sends driver requests: tracking updates as a PUT to "api/v1/drivers", the active booking count
 * as a GET and deadheading creation as a POST. Tracking is the only call whose base URL depends on
 * the environment string resource, and it can use guest headers. The other calls use the shared
 * base URL and the default headers.
 */
package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wellenia.myvirtualfleet.R;

import org.json.JSONObject;

/**
 * API Calls for Driver
 *
 */

public class DriverService extends MyVirtualFleetRequestService {

	/**
	 * Protected so that GuestService can build its guest paths on the same "drivers" segment.
	 */
	protected static final String SERVICE_PATH = "drivers";
	/**
	 * Appended straight after the version prefix, so the URL is "api/v1/bookings/active_count" and
	 * not a path under drivers.
	 */
	private static final String BOOKING_COUNT_SERVICE_PATH = "bookings/active_count";
	/**
	 * The leading slash is needed because this is joined directly to SERVICE_PATH, giving
	 * "api/v1/drivers/create_deadheading".
	 */
	private static final String DEAD_HEADING_SERVICE_PATH = "/create_deadheading";

	/**
	 * Method for updating tracking details to different api according to environment
	 * @param context
	 * @param params tracking data.
	 * @param isGuest
	 * @param success
	 * @param failure
     * @return
     */
	public static JsonObjectRequest updateTracking(final Context context,
			final boolean isGuest,JSONObject params, Listener<JSONObject> success,
			ErrorListener failure) {

		JsonObjectRequest request=null;

		//for getting environment
		String environment=context.getString(R.string.environment);
		// Only the exact value "0" selects the driver-update base URL, and any other value uses
		// the regular one; both branches send the same path, body and header choice.
		if("0".equals(environment)){
			request = updateObjectForDriver(context,
					MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH,
					params, success, failure,isGuest);
		}
		else{
			request = updateObject(context,
					MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH,
					params, success, failure,isGuest);
		}
		return request;
	}

	public static JsonObjectRequest activeBookingsCount(final Context context,
														Listener<JSONObject> success, ErrorListener failure){

		String url = MVF_API_VERSION_SERVICE_PATH + BOOKING_COUNT_SERVICE_PATH;
		JsonObjectRequest activeBookingsCount = getJSONObject(context, url,
				success, failure);
		return activeBookingsCount;
	}

	public static JsonObjectRequest createDeadHeading(final Context context, JSONObject params,
	                                                  Listener<JSONObject> success, ErrorListener failure){

		String url = MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + DEAD_HEADING_SERVICE_PATH ;
		JsonObjectRequest createDeadHeading = postData(context, url, params, success, failure);
		return  createDeadHeading;
	}
}

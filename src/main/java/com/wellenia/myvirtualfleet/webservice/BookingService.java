/*
 * Builds the booking endpoints under "api/v1/bookings" and sends each one through the shared
 * helpers of MyVirtualFleetRequestService, which prepend the base URL, attach headers and queue
 * the request at once. Each method returns the request it created, and results reach the caller
 * only through the listeners passed in. The active and history lists add query parameters through
 * addMapToUrl, while the status update and the upload can use the guest user's token instead of
 * the stored session token.
 */
package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.webservice.utils.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All Api Calls for Booking List by web service
 *
 */

public class BookingService extends MyVirtualFleetRequestService {

	private static final String SERVICE_PATH = "bookings";
	private static final String ACTIVE_SERVICE_PATH = "?type=active";
	/**
	 * The type query already sits in the path, so addMapToUrl continues with '&' rather than
	 * starting a new query with '?'.
	 */
	private static final String HISTORY_SERVICE_PATH = "?type=history";

	/**
	 * Method for getting list of bookings.
	 *
	 * @param context
	 *            - application context
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest bookingsList(final Context context,
			Listener<JSONObject> success, ErrorListener failure) {

		// A GET with default headers, which switch to the guest user's token when the context is a
		// GuestBookingActivity.
		JsonObjectRequest bookings = getJSONObject(context,
				MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH, success, failure);
		return bookings;
	}

	/**
	 * Method for getting active bookings.
	 *
	 * @param context
	 *            - application context
	 * @param parameters
	 *            - params
	 * @param success
	 *            - success action
	 * @param failure
	 *            - failure action
	 * @return
	 */
	public static JsonObjectRequest activeBookings(final Context context,
			HashMap<String, String> parameters, Listener<JSONObject> success,
			ErrorListener failure) {

		// Example: {"page": "2"} gives "api/v1/bookings?type=active&page=2&", and an empty map
		// gives "api/v1/bookings?type=active&"; addMapToUrl adds the trailing '&'.
		String url = addMapToUrl(MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + ACTIVE_SERVICE_PATH, parameters);

		JsonObjectRequest activeBookings = getJSONObject(context, url,
				success, failure);
		return activeBookings;
	}
	public static JsonObjectRequest historyBookings(final Context context,
			HashMap<String, String> parameters, Listener<JSONObject> success,
			ErrorListener failure){

		// Built the same way as the active list, e.g. {"page": "2"} gives
		// "api/v1/bookings?type=history&page=2&".
		String url=addMapToUrl(MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + HISTORY_SERVICE_PATH, parameters);

		JsonObjectRequest historyBookings = getJSONObject(context, url, success, failure);
		return historyBookings;
	}
	public static JsonObjectRequest statusUpdate(final Context context, final String bookingId,
												 final boolean isGuest, JSONObject params, Listener<JSONObject> success,
												 ErrorListener failure){
		String path = MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + "/" + bookingId;
		context.getString(R.string.environment);

		// A PUT with params as the body; isGuest true always uses guest headers, while false uses
		// the default headers, which still turn into guest headers for a GuestBookingActivity
		// context.
		JsonObjectRequest request=updateObject(context, path, params, success, failure,isGuest);
		return request;
	}
	public static JsonObjectRequest fetchBooking(final Context context, final String bookingId, Listener<JSONObject> success,
												 ErrorListener failure){

		// The id is inserted as given, so "42" yields "api/v1/bookings/42".
		String path = MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + "/" + bookingId;

		JsonObjectRequest request=getJSONObject(context,path, success, failure);
		return request;

	}

	/**
	 * Uploads proof-of-delivery files to "api/v1/bookings/{bookingId}/pods" in one multipart POST,
	 * with the driver's or the guest's headers.
	 */
	public static MultipartRequest uploadPod(final Context context, final String bookingId,
											 final boolean isGuest, List<File> files, Listener<JSONObject> success,
											 ErrorListener failure) {
		// The full URL is built here because MultipartRequest is created directly instead of
		// through a helper that adds the base URL.
		String url = getBaseUrl(context) + MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH + "/" + bookingId + "/pods";
		MultipartRequest request = new MultipartRequest(url,
				getMultiPartAuthHeader(context, new HashMap<String, String>(), isGuest), "pod[]", files, success, failure);
		// start gives the request a 180-second timeout and zero retries, so a timed-out upload is
		// not sent a second time.
		start(context, request);
		return request;
	}

}

package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Api's for getting Nearby Bookings loads
 *
 */

public class LoadsNearService extends MyVirtualFleetRequestService{

	/**
	 * SERVICE_PATH and DRIVER_SERVICE_PATH have the same value, so either one gives the same URL.
	 */
	private static final String SERVICE_PATH = "drivers";
	private static final String DRIVER_SERVICE_PATH = "drivers";
	private static final String GEO_FENCE_SERVICE_PATH= "driver_geo_fence";
	private static final String GEO_FENCE_UPDATE_SERVICE_PATH= "geo_fence_update";
	private static final String VEHICLE_TYPE_SERVICE_PATH = "vehicle_types";

	/**
	 * set geoFence to drivers for getting nearby bookings
	 * @param context
	 * @param id driver id
	 * @param isGuest
	 * @param param geo fence data
	 * @param success
	 * @param failure
     * @return
     */
	public static JsonObjectRequest updateGeoFence(final Context context,
			final int id, final  boolean isGuest, JSONObject param, Listener<JSONObject> success, ErrorListener failure) {
		// With id 12 this gives "api/v1/drivers/12/geo_fence_update".
		String path = MVF_API_VERSION_SERVICE_PATH + DRIVER_SERVICE_PATH+ "/" +id + "/"
				+ GEO_FENCE_UPDATE_SERVICE_PATH;

		JsonObjectRequest geoFence = postData(context, path, param,success, failure);
		return geoFence;
	}

	/**
	 * for fetching geoFence of drivers
	 * @param context
	 * @param success
	 * @param failure
     * @return
     */
	public static JsonObjectRequest fetchGeofence(final Context context, Listener<JSONObject> success, ErrorListener failure){
		String path = MVF_API_VERSION_SERVICE_PATH + DRIVER_SERVICE_PATH+ "/" + GEO_FENCE_SERVICE_PATH;

		JsonObjectRequest request= getJSONObject(context, path, success, failure);
		return request;
	}

	/**
	 * For getting vehicle_type from vehicle
	 * @param context
	 * @param success
	 * @param failure
     * @return
     */
	public static JsonObjectRequest fetchVehicleType(final Context context, Listener<JSONObject> success, ErrorListener failure){
		String path = MVF_API_VERSION_SERVICE_PATH  + SERVICE_PATH
				+"/"+ VEHICLE_TYPE_SERVICE_PATH;

		JsonObjectRequest request= getJSONObject(context, path, success, failure);
		return request;
	}

}

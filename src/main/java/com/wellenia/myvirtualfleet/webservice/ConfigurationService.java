/*
 * Fetches configuration with a GET to "api/v1/configuration", adding the given map as a query
 * string and using the shared default headers.
 */
package com.wellenia.myvirtualfleet.webservice;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Apis for getting config details
 *
 */
public class ConfigurationService extends MyVirtualFleetRequestService{

	private static final String SERVICE_PATH = "configuration";

	public static JsonObjectRequest configuration(final Context context,
			HashMap<String, String> parameters, Listener<JSONObject> success,
			ErrorListener failure) {

		// The path has no '?', so addMapToUrl opens the query: {"a": "b"} gives
		// "api/v1/configuration?a=b&", and an empty map gives "api/v1/configuration?".
		String url = addMapToUrl(MVF_API_VERSION_SERVICE_PATH + SERVICE_PATH,
				parameters);

		JsonObjectRequest configuration = getJSONObject(context, url, success,
				failure);
		return configuration;
	}
}

package symevia.helper.googleapis;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * This helper class requests address data (reverse geocoding, geocoding and
 * place autocomplete) from google's web service. The JSONObjects of the
 * response are passed from a background process to the listener methods when
 * the response is received.
 * 
 */
public class Geocode {

	/*
	 * @parameter context -> Activity context passed for enabling AsynTask which
	 * will execute network operation.
	 * 
	 * @parameter key -> API key of the web service
	 * 
	 * @parameter longitude_latitude -> latitude at index 0 and longitude at
	 * index 1
	 */
	public static void getLocationAddress(Context context, String key,
			double[] longitude_latitude,
			final GeoLocationAddressListener loc_listener) {
		// latlng expects latitude then longitude, so index 0 must hold latitude. For example,
		// {48.85, 2.35} gives latlng=48.85,2.35. The doubles are appended without encoding.
		String base_url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ longitude_latitude[0]
				+ ","
				+ longitude_latitude[1]
				+ "&key=" + key;
		// The API key is cut from the logged URL so it stays out of the log.
		Log.d("TEST", "REQUEST URL: " + base_url.replace("&key=" + key, ""));

		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(context, base_url, null, null, false,
				false, null, new HttpClientInterface() {

					@Override
					public void onHttpClientResponse(int request_id,
							JSONObject jsonObject) {
						try {
							String response = jsonObject.getString("status");
							// Any other status, such as ZERO_RESULTS, is reported as an error
							// rather than as an empty list.
							if (response.equalsIgnoreCase("OK")) {
								ArrayList<JSONObject> results = new ArrayList<JSONObject>();

								JSONArray jsonResults = jsonObject
										.getJSONArray("results");

								for (int index = 0; index < jsonResults
										.length(); index++) {
									JSONObject resultObj = jsonResults
											.getJSONObject(index);
									results.add(resultObj);
								}
								// The results keep the order the service returned them in.
								loc_listener.onLocationAddressResult(results);
							} else {
								loc_listener
										.onErrorReceivedListener(new Exception(
												"Invalid Address format!"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onHttpClientErrorException(int request_id,
							Exception e) {
						loc_listener.onErrorReceivedListener(e);
					}

					@Override
					public void onAfterExecute(int request_id) {
					}

					@Override
					public void onBeforeExecute(int request_id) {
					}
				}, 0);
	}

	/*
	 * @parameter context -> Activity context passed for enabling AsynTask which
	 * will execute network operation.
	 * 
	 * @parameter key -> API key of the web service
	 * 
	 * @parameter address -> the address to look up
	 */
	public static void getLatLongAddress(Context context, String key,
			String address,
			final GeoLocationAddressListener loc_listener) {
		// The free-text address is encoded so that spaces or '&' in it cannot break the query
		// string.
		String reverse_geocode_base = "https://maps.googleapis.com/maps/api/geocode/json?address="
				+ encodeQueryValue(address) + "&key=" + key;
		Log.d("TEST", reverse_geocode_base.replace("&key=" + key, ""));
		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(context, reverse_geocode_base, null,
				null, false, false, null, new HttpClientInterface() {

					@Override
					public void onHttpClientResponse(int request_id,
							JSONObject jsonObject) {
						try {
							String response = jsonObject.getString("status");
							if (response.equalsIgnoreCase("OK")) {
								ArrayList<JSONObject> results = new ArrayList<JSONObject>();

								JSONArray jsonResults = jsonObject
										.getJSONArray("results");

								for (int index = 0; index < jsonResults
										.length(); index++) {
									JSONObject resultObj = jsonResults
											.getJSONObject(index);
									results.add(resultObj);
								}
								loc_listener.onLocationAddressResult(results);
							} else {
								loc_listener
										.onErrorReceivedListener(new Exception(
												"Invalid Address format!"));
							}
						} catch (JSONException e) {
							loc_listener.onErrorReceivedListener(e);
						}
					}

					@Override
					public void onHttpClientErrorException(int request_id,
							Exception e) {
						loc_listener.onErrorReceivedListener(e);
					}

					@Override
					public void onAfterExecute(int request_id) {
					}

					@Override
					public void onBeforeExecute(int request_id) {
					}
				}, 0);
	}

	/*
	 * @parameter context -> Activity context passed for enabling AsynTask which
	 * will execute network operation.
	 * 
	 * @parameter key -> API key of the web service
	 * 
	 * @parameter address -> the input text to get suggestions for
	 */
	public static void getAutocompletePlaceSuggestions(Context context,
			String key, String address,
			final GeoLocationAddressListener loc_listener) {
		// Suggestions are limited to geocode types, and their text comes back in French.
		String autocomplete_base = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
				+ encodeQueryValue(address)
				+ "&types=geocode&language=fr&key=" + key;
		Log.d("TEST", autocomplete_base.replace("&key=" + key, ""));
		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(context, autocomplete_base, null, null,
				false, false, null, new HttpClientInterface() {

					@Override
					public void onHttpClientResponse(int request_id,
							JSONObject jsonObject) {
						try {
							String response = jsonObject.getString("status");
							if (response.equalsIgnoreCase("OK")) {
								ArrayList<JSONObject> results = new ArrayList<JSONObject>();

								// Autocomplete returns its entries under "predictions", not
								// "results".
								JSONArray jsonResults = jsonObject
										.getJSONArray("predictions");

								for (int index = 0; index < jsonResults
										.length(); index++) {
									JSONObject resultObj = jsonResults
											.getJSONObject(index);
									results.add(resultObj);
								}
								loc_listener.onLocationAddressResult(results);
							} else {
								loc_listener
										.onErrorReceivedListener(new Exception(
												"Invalid Address format!"));
							}
						} catch (JSONException e) {
							loc_listener.onErrorReceivedListener(e);
						}
					}

					@Override
					public void onHttpClientErrorException(int request_id,
							Exception e) {
						loc_listener.onErrorReceivedListener(e);
					}

					@Override
					public void onAfterExecute(int request_id) {
					}

					@Override
					public void onBeforeExecute(int request_id) {
					}
				}, 0);
	}

	/*
	 * URL-encodes a query parameter value (spaces become '+').
	 */
	private static String encodeQueryValue(String value) {
		try {
			// UTF-8 is always available in Java, so the fallback below is not expected to run. For
			// example, "12 rue A&B" encodes to "12+rue+A%26B". A null value throws.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The fallback replaces only spaces and leaves other reserved characters as they are.
			return value.replaceAll(" ", "+");
		}
	}

}

/*
 * Callback receiving Geocode's parsed JSON results, or an exception on failure.
 */
package symevia.helper.googleapis;

import java.util.ArrayList;

import org.json.JSONObject;

public interface GeoLocationAddressListener {
	void onLocationAddressResult(ArrayList<JSONObject> objs);

	void onErrorReceivedListener(Exception e);
}

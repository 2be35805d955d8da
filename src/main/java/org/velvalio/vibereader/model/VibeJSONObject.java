/*
 * Wraps a JSONObject and overrides the typed getters so that a missing key or wrong type prints a
 * stack trace and returns a default instead of throwing JSONException. The defaults are an empty
 * string, -1 for int, long and double, false, or a new empty array or object. Reads go to the
 * wrapped jObject, not to the superclass's own map. Inherited methods that are not overridden,
 * such as has or put, act on that separate, initially empty map.
 */
package org.velvalio.vibereader.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class VibeJSONObject extends JSONObject {

	JSONObject jObject;
	
	public VibeJSONObject() {
		jObject = new JSONObject();
	}

	/**
	 * The given object is kept by reference, so later changes to it show through this wrapper.
	 */
	public VibeJSONObject(JSONObject data) {
		jObject = data;
	}
	
	@Override
	public String getString(String name)
	{
		try {
			return jObject.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public int getInt(String name)
	{
		try {
			return jObject.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stored value of -1 looks the same to callers as a missing or non-numeric key.
		return -1;
	}
	
	@Override
	public long getLong(String name)
	{
		try {
			return jObject.getLong(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public double getDouble(String name)
	{
		try {
			return jObject.getDouble(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public boolean getBoolean(String name)
	{
		try {
			return jObject.getBoolean(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public JSONArray getJSONArray(String name)
	{
		try {
			return jObject.getJSONArray(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new empty array is returned on failure, so callers can loop over the result without a
		// null check.
		return new JSONArray();
	}
	
	@Override
	public JSONObject getJSONObject(String name)
	{
		try {
			return jObject.getJSONObject(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	@Override 
	public String toString() {
	    return jObject.toString();
	}
}

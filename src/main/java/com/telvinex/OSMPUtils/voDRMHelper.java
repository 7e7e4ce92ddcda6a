/*
 * Builds the JSON description in one pass; any JSON failure gives null rather than a partial
 * object.
 */
package com.telvinex.OSMPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Describes a third-party DRM license manager to the engine as JSON:
 * {"&lt;key&gt;": vendorID, "PREFERENCE": [ {one object per preference map} ]}.
 */
public class voDRMHelper {
    private static final String TAG = "@@@voDRMHelper";

    /** The description, or null when there is no vendor ID. */
    @SuppressWarnings("rawtypes")
    public static JSONObject getDRMData(String vendorID, String key, LinkedList<HashMap> preference) {
        if (vendorID == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            data.put(key, vendorID);
            JSONArray prefs = new JSONArray();
            // A null list still writes PREFERENCE as an empty array: getDRMData("v1", "ID", null)
            // gives {"ID":"v1","PREFERENCE":[]}.
            if (preference != null) {
                for (HashMap pref : preference) {
                    // Each map becomes its own JSON object, in list order, built from the map's
                    // entries.
                    prefs.put(new JSONObject(pref));
                }
            }
            data.put("PREFERENCE", prefs);
            return data;
        } catch (JSONException e) {
            voLog.e(TAG, "Fail to build DRM data: %s", e.getMessage());
            return null;
        }
    }
}

/*
 * Thin wrappers over org.json's opt lookups, which give null or an empty string for a missing name
 * or index instead of throwing.
 */
package com.unionpay.mpay.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    /** The array under name, or null when there is none. */
    public static JSONArray getArray(JSONObject object, String name) {
        return object.optJSONArray(name);
    }

    /** The item at index as a string, "" when there is none. */
    public static String getStringAt(JSONArray array, int index) {
        return array.optString(index);
    }
}

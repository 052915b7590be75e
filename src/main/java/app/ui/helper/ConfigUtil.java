/*
 * Reads and writes JSONObject fields without throwing: each getter returns a default ("", false, 0
 * or null) when the key is missing or its value cannot be read as the requested type. The put
 * helpers only overwrite keys that already exist, so they can update a config object but never add
 * fields, and they drop any exception from put.
 */
package app.ui.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigUtil {
    public static String optString(JSONObject obj, String name) {
        if (!obj.has(name)) {
            return "";
        }
        try {
            return obj.getString(name);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean optBoolean(JSONObject obj, String name) {
        if (!obj.has(name)) {
            return false;
        }
        try {
            return obj.getBoolean(name);
        } catch (Exception e) {
            return false;
        }
    }

    public static void putStringIfPresent(JSONObject obj, String name, String value) {
        if (!obj.has(name)) {
            return;
        }
        try {
            obj.put(name, value);
        } catch (Exception e) {
        }

    }
    public static void putIntIfPresent(JSONObject obj, String name, int value) {
        if (!obj.has(name)) {
            return;
        }
        try {
            obj.put(name, value);
        } catch (Exception e) {
        }

    }

    public static void putBooleanIfPresent(JSONObject obj, String name, boolean value) {
        if (!obj.has(name)) {
            return;
        }
        try {
            obj.put(name, value);
        } catch (Exception e) {
        }
    }

    public static int optInt(JSONObject obj, String name) {
        if (!obj.has(name)) {
            return 0;
        }
        try {
            return obj.getInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null, not an empty list, when the key is missing or any element fails to read, so
     * callers must test for null; an empty array yields an empty list.
     */
    public static ArrayList<String> optStringList(JSONObject obj, String name) {
        if (!obj.has(name)) {
            return null;
        }
        try {
            JSONArray arr = obj.getJSONArray(name);
            ArrayList<String> vs = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                vs.add(arr.getString(i));
            }
            return vs;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Accumulates name-value pairs in one JSONObject and serializes it with toJsonString; a repeated
 * name replaces the earlier value, and any exception from put is swallowed, leaving that key
 * unwritten.
 */
package app.ui.helper;

import org.json.JSONObject;

public class JsonBuilder {
    JSONObject json = new JSONObject();

    public void putInt(String name, int value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    public void putString(String name, String value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    public void putBoolean(String name, boolean value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    public String toJsonString() {
        return json.toString();
    }
}

/*
 * Stand-in for the APICloud SuperWebview SDK (com.uzmap.pkg), written for this app only; it is not
 * the real SDK. UZModuleContext wraps the JSON object a page passed to api.accessNative
 * ({name, extra}) and hands it to ExternalActivity.onHtml5AccessRequest.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject json;

    public UZModuleContext(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /** Parses the JSON text sent by the page; text that is not a JSON object gives an empty one. */
    public UZModuleContext(String jsonText) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(jsonText == null ? "{}" : jsonText);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String optString(String name) {
        return json.optString(name);
    }

    public JSONObject optJSONObject(String name) {
        return json.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return json.optJSONArray(name);
    }

    public int optInt(String name) {
        return json.optInt(name);
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    /** The whole object the page sent. */
    public JSONObject get() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

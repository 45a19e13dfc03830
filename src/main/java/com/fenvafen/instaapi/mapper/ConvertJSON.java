/*
 * Wraps the org.json constructors so null or malformed text yields null instead of an exception.
 * Callers must check for null before reading fields.
 */
package com.fenvafen.instaapi.mapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses response text; text that is not JSON gives null.
 */
public class ConvertJSON {

    public static JSONObject convertStringToJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static JSONArray convertStringToJsonArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}

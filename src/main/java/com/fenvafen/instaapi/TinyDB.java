/*
 * Every put writes through apply, which updates the in-memory map at once and saves to disk in the
 * background, so a get right after sees the new value. Every get supplies its own default. Doubles
 * are stored as text and string lists as one joined string, so those keys hold strings in the
 * underlying preferences.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Key-value store on the app's default SharedPreferences. Missing keys read as 0, false, "" or
 * an empty list.
 */
public class TinyDB {
    /**
     * Separates list items inside the single stored string. An item that itself contains this
     * sequence comes back split into several items.
     */
    private static final String LIST_SEPARATOR = "‚‗‚";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public double getDouble(String key, double defaultValue) {
        // Reads the text written by putDouble. Missing, empty or unparsable text returns the
        // caller's default.
        String value = preferences.getString(key, "");
        if (value.length() == 0) return defaultValue;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        // String.valueOf gives the shortest text that parses back to the same double, e.g. 0.1 is
        // stored as "0.1".
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        // Copies into a new ArrayList because Arrays.asList is fixed-size, so the caller may add
        // and remove items.
        return new ArrayList<>(Arrays.asList(getStringArray(key)));
    }

    public void putListString(String key, ArrayList<String> list) {
        putStringArray(key, list.toArray(new String[0]));
    }

    public String[] getStringArray(String key) {
        String joined = getString(key);
        // A missing or empty value reads as an empty array. A list saved as [""] joins to "", so
        // it also reads back empty.
        return joined.length() == 0 ? new String[0] : TextUtils.split(joined, LIST_SEPARATOR);
    }

    public void putStringArray(String key, String[] array) {
        putString(key, TextUtils.join(LIST_SEPARATOR, array));
    }
}

/*
 * Wraps one private SharedPreferences file with typed getters and setters, each fetching the file
 * afresh. Every single-key setter writes with apply, so the value is in memory at once and reaches
 * disk asynchronously. putAll collects many keys into one editor so they are applied together.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * A named SharedPreferences file of the app. The file is looked up on each call through
 * AppContext, so an instance made early stays valid.
 */
public class Preferences {

    private final String name;

    public Preferences(String name) {
        this.name = name;
    }

    /**
     * The platform keeps one SharedPreferences object per name, so this repeated lookup returns
     * the same object each time.
     */
    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putInt(String key, int value) {
        // Each single put opens its own editor, so a run of them is several separate applies;
        // putAll groups related keys.
        prefs().edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Writes all values in one commit. Integer, Boolean and Float values keep their type; any
     * other value is stored as a String, and a null value removes the key.
     */
    public void putAll(Map<String, Object> values) {
        // With one editor for the whole map, readers see none of the values until apply runs and
        // then all of them.
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.apply();
    }
}

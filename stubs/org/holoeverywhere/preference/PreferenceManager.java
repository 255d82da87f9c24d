// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceManager: the framework's default prefs file.
package org.holoeverywhere.preference;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return new Impl(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
    }

    private static class Impl implements SharedPreferences {
        private final android.content.SharedPreferences prefs;

        Impl(android.content.SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public JSONObject getJSONObject(String key, JSONObject defValue) {
            String json = prefs.getString(key, null);
            if (json == null) {
                return defValue;
            }
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                return defValue;
            }
        }

        @Override public Map<String, ?> getAll() { return prefs.getAll(); }
        @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
        @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
        @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
        @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
        @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
        @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
        @Override public boolean contains(String key) { return prefs.contains(key); }
        @Override public Editor edit() { return prefs.edit(); }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}

// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.SharedPreferences (framework prefs plus JSON values).
package org.holoeverywhere.preference;

import org.json.JSONObject;

public interface SharedPreferences extends android.content.SharedPreferences {
    /** The JSON object stored as a string under key, or defValue when absent or not JSON. */
    JSONObject getJSONObject(String key, JSONObject defValue);
}

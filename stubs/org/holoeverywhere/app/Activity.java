// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.Activity (not served by any registry),
// written from the callers in this tree over support-v4's FragmentActivity.
package org.holoeverywhere.app;

import android.app.ActionBar;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

/** Host of the holo fragments (they cast their activity to this class). */
public class Activity extends FragmentActivity {

    /**
     * Unwraps context wrappers down to the activity holding them. With {@code required} a context
     * without one throws; otherwise null is returned.
     */
    public static FragmentActivity extract(Context context, boolean required) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof FragmentActivity) {
                return (FragmentActivity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (required) {
            throw new IllegalStateException("No activity behind " + context);
        }
        return null;
    }

    /** The framework action bar (the code only sets display options on it). */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}

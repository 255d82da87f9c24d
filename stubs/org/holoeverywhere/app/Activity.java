// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.Activity, over support-v4's FragmentActivity.
package org.holoeverywhere.app;

import android.app.ActionBar;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class Activity extends FragmentActivity {

    /** The activity behind the context wrappers; without one, throws if required, else null. */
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

    /** The framework action bar. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}

/*
 * Logs one Flurry session-start event whose name ends with the given activity's simple class name.
 */
package ru.pelraro.util;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    public static void init(Activity activity) {
        FlurryAgent.logEvent("Session_Start_" + activity.getClass().getSimpleName());
    }
}

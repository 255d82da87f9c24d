package ru.pelraro.util;

import android.app.Activity;

import com.flurry.android.g;

public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    /**
     * Marks the start of an analytics session for the activity.
     */
    public static void init(Activity activity) {
        g.f("Session_Start_" + activity.getClass().getSimpleName());
    }
}

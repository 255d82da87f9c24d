package ru.pelraro.util;

import android.app.Activity;

import com.flurry.android.g;

public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    public static void init(Activity activity) {
        g.f("Session_Start_" + activity.getClass().getSimpleName());
    }
}

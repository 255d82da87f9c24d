/*
 * Records the maker and model, the Android release and the screen size in pixels once, in the
 * constructor, and joins them into one description line. It holds only strings and is
 * Serializable.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.Serializable;

public class RegDeviceInfo implements Serializable {

    private final String mModel;
    private final String mOsVersion;
    private final String mScreen;

    public RegDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mModel = Build.MANUFACTURER + " " + Build.MODEL;
        mOsVersion = Build.VERSION.RELEASE;
        // Width and height follow the orientation at construction, so one device can give
        // 1080x2400 or 2400x1080.
        mScreen = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** E.g. "Google Pixel 8; Android 15; 1080x2400". */
    public String getDescription() {
        return mModel + "; Android " + mOsVersion + "; " + mScreen;
    }
}

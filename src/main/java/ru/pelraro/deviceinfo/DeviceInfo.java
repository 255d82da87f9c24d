package ru.pelraro.deviceinfo;

import android.content.Context;

public class DeviceInfo {

    /** Language code of the app's current configuration, e.g. "en". */
    public static String a(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}

/*
 * Gives the language code of the locale in the resources' configuration, such as "en".
 */
package ru.pelraro.deviceinfo;

import android.content.Context;

public class DeviceInfo {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}

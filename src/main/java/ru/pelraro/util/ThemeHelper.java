/*
 * Wraps a context in the device-default light dialog theme, and formats byte counts as readable
 * sizes for that context's locale.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.format.Formatter;

import org.holoeverywhere.app.ContextThemeWrapperPlus;

public final class ThemeHelper {

    private ThemeHelper() {
    }

    public static Context getThemedContext(Context context) {
        // Each call makes a new wrapper; the context passed in keeps its own theme.
        return new ContextThemeWrapperPlus(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}

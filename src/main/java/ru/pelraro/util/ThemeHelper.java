package ru.pelraro.util;

import android.content.Context;
import android.text.format.Formatter;

import org.holoeverywhere.app.ContextThemeWrapperPlus;

public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * The context dialogs are built in, with the dialog theme.
     */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapperPlus(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}

/*
 * Joins strings with a comma and a space: [a, b] becomes "a, b".
 */
package ru.pelraro.util;

import java.util.Collection;

import android.text.TextUtils;

public final class TextUtil {

    private TextUtil() {
    }

    public static String join(Collection<String> items) {
        return TextUtils.join(", ", items);
    }
}

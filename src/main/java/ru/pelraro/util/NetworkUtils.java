/*
 * Answers network availability by delegating to the connection check in ConnectionUtils.
 */
package ru.pelraro.util;

import android.content.Context;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isConnected(context);
    }
}

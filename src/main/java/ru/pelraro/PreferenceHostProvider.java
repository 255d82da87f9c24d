package ru.pelraro;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Host provider whose base address is the setting {@code keyRes}: from the SharedPreferences named
 * {@code prefKey}, else the default ones, else the string {@code defaultRes}.
 */
public class PreferenceHostProvider implements HostProvider {

    private final Context mContext;
    private final String mPrefKey;
    private final int mKeyRes;
    private final int mDefaultRes;

    public PreferenceHostProvider(Context context, String prefKey, int keyRes, int defaultRes, Bundle bundle) {
        mContext = context;
        mPrefKey = prefKey;
        mKeyRes = keyRes;
        mDefaultRes = defaultRes;
    }

    @Override
    public Uri.Builder newUriBuilder() {
        String key = mContext.getString(mKeyRes);
        String fallback = PreferenceManager.getDefaultSharedPreferences(mContext).getString(key,
                mContext.getString(mDefaultRes));
        return Uri.parse(mContext.getSharedPreferences(mPrefKey, Context.MODE_PRIVATE).getString(key, fallback))
                .buildUpon();
    }
}

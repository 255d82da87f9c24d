package ru.pelraro;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Host provider whose base address is a setting. The value is looked up under the key given by
 * {@code keyRes}, first in the SharedPreferences named {@code prefKey}, then in the default
 * SharedPreferences, and finally the string resource {@code defaultRes} is used.
 */
public class h implements e {

    private final Context mContext;
    private final String mPrefKey;
    private final int mKeyRes;
    private final int mDefaultRes;

    /** The bundle is accepted as the requests pass it; the address does not depend on it. */
    public h(Context context, String prefKey, int keyRes, int defaultRes, Bundle bundle) {
        mContext = context;
        mPrefKey = prefKey;
        mKeyRes = keyRes;
        mDefaultRes = defaultRes;
    }

    @Override
    public Uri.Builder a() {
        String key = mContext.getString(mKeyRes);
        SharedPreferences common = PreferenceManager.getDefaultSharedPreferences(mContext);
        String fallback = common.getString(key, mContext.getString(mDefaultRes));
        SharedPreferences own = mContext.getSharedPreferences(mPrefKey, Context.MODE_PRIVATE);
        return Uri.parse(own.getString(key, fallback)).buildUpon();
    }
}

package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.util.ConnectionUtils;

/** Fills additional_loading_layout: a progress while loading, otherwise a retry button. */
public final class LoadingViewBinder {

    private LoadingViewBinder() {
    }

    /**
     * @param whileConnected also show the progress while connected and hasMore (for lists that
     *                       keep no loading state of their own)
     */
    public static View bind(View view, Context context, boolean loadingAllowed, View.OnClickListener retryListener,
            boolean whileConnected, boolean hasMore) {
        boolean loading = loadingAllowed || whileConnected && hasMore && ConnectionUtils.isConnected(context);
        view.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.text)).setText(loading ? R.string.loading_more : R.string.tap_to_retry);
        View retry = view.findViewById(R.id.retry);
        retry.setVisibility(loading ? View.GONE : View.VISIBLE);
        retry.setOnClickListener(retryListener);
        return view;
    }
}

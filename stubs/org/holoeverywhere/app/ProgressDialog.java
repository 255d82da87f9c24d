// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.ProgressDialog, over the holo AlertDialog.
package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/** An AlertDialog showing a spinner, or with STYLE_HORIZONTAL a bar (0..100), under its message. */
public class ProgressDialog extends AlertDialog {
    public static final int STYLE_HORIZONTAL = 1;

    private int progressStyle;
    private int progress;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context, 0);
    }

    /** Shows a spinner, which is indeterminate whatever the argument says. */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    public void setProgress(int value) {
        progress = value;
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        boolean bar = progressStyle == STYLE_HORIZONTAL;
        // The horizontal bar gets no progress count or percentage text, unlike Android's
        // ProgressDialog, which shows both under its bar.
        progressBar = bar ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        progressBar.setIndeterminate(!bar);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(pad, pad / 2, pad, pad / 2);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        setView(progressBar);
        super.onCreate(savedInstanceState);
    }
}

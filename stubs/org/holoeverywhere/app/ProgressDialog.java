// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.ProgressDialog (not served by any
// registry), written from the callers in this tree over the holo AlertDialog.
package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/** An AlertDialog showing a spinner or a horizontal bar (0..100) under its message. */
public class ProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private int progressStyle = STYLE_SPINNER;
    private int progress;
    private boolean indeterminate;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context, 0);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.indeterminate = indeterminate;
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
        if (progressStyle == STYLE_HORIZONTAL) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(indeterminate);
        } else {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
        }
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(pad, pad / 2, pad, pad / 2);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        setView(progressBar);
        super.onCreate(savedInstanceState);
    }
}

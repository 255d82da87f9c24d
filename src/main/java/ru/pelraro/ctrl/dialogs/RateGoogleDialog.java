package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.my.mail.R;

public class RateGoogleDialog extends RateDialog {

    public RateGoogleDialog() {
        // Set in the constructor, so every instance has its arguments, including one the system
        // recreates.
        setArguments(createArgs("show_rate_google_dialog", 0, R.string.dlg_rate_google_title,
                R.string.dlg_rate_google_message));
    }

    @Override
    protected Intent getRateIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.my.mail"));
    }
}

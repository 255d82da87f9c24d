package ru.pelraro.ctrl.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.my.mail.R;

public class RateGoogleDialog extends SwitchableDialog {

    public RateGoogleDialog() {
        setArguments(createArgs("show_rate_google_dialog", 0, R.string.dlg_rate_google_title,
                R.string.dlg_rate_google_message));
    }

    @Override
    boolean shouldShowDialog() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getArguments().getString("prefKey"), true);
    }

    @Override
    protected void onConfirm() {
        // Confirmed by the user only when shown; a suppressed dialog confirms by itself.
        if (getShowsDialog()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.my.mail")));
            } catch (ActivityNotFoundException e) {
            }
        }
        super.onConfirm();
    }
}

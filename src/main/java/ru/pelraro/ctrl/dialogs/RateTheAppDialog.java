package ru.pelraro.ctrl.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.my.mail.R;

public class RateTheAppDialog extends SwitchableDialog {

    public static RateTheAppDialog newInstance() {
        RateTheAppDialog dialog = new RateTheAppDialog();
        dialog.setArguments(createArgs("show_rate_the_app_dialog", 0, R.string.dlg_rate_app_title,
                R.string.dlg_rate_app_message));
        return dialog;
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
                startActivity(new Intent(getString(R.string.action_feedback)).addCategory(Intent.CATEGORY_DEFAULT));
            } catch (ActivityNotFoundException e) {
            }
        }
        super.onConfirm();
    }
}

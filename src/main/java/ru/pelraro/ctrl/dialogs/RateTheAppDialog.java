package ru.pelraro.ctrl.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.my.mail.R;

/**
 * Asks for the user's opinion of the app; confirming opens the feedback screen.
 */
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
            Intent intent = new Intent(getString(R.string.action_feedback));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no feedback screen on this device
            }
        }
        super.onConfirm();
    }
}

package ru.pelraro.ctrl.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;

/** A rate prompt, shown until the user asks not to see it again; confirming opens where to rate. */
abstract class RateDialog extends SwitchableDialog {

    @Override
    boolean shouldShowDialog() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getArguments().getString("prefKey"), true);
    }

    protected abstract Intent getRateIntent();

    @Override
    protected void onConfirm() {
        // Confirmed by the user only when shown; a suppressed dialog confirms by itself.
        if (getShowsDialog()) {
            try {
                startActivity(getRateIntent());
            } catch (ActivityNotFoundException e) {
            }
        }
        super.onConfirm();
    }
}

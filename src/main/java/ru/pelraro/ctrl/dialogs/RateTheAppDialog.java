/*
 * A rate prompt switched by the show_rate_the_app_dialog preference; confirming it starts the
 * feedback action whose name comes from a string resource.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;

import com.my.mail.R;

public class RateTheAppDialog extends RateDialog {

    /**
     * The preference key and texts are set only here, so instances have to come from this factory.
     */
    public static RateTheAppDialog newInstance() {
        RateTheAppDialog dialog = new RateTheAppDialog();
        dialog.setArguments(createArgs("show_rate_the_app_dialog", 0, R.string.dlg_rate_app_title,
                R.string.dlg_rate_app_message));
        return dialog;
    }

    @Override
    protected Intent getRateIntent() {
        return new Intent(getString(R.string.action_feedback)).addCategory(Intent.CATEGORY_DEFAULT);
    }
}

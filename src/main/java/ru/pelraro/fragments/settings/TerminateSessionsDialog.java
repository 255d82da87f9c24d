/*
 * Confirmation dialog for ending one account's sessions; the login travels in the arguments and,
 * on confirm, back to the target fragment in a RESULT_OK Intent.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.SwitchableDialog;

public class TerminateSessionsDialog extends SwitchableDialog{

    /**
     * Key for the login in both the arguments and the result Intent.
     */
    protected static final String PROFILE_EXTRA = "EXTRA_PROFILE";

    public static TerminateSessionsDialog newInstance(String login) {
        TerminateSessionsDialog dialog = new TerminateSessionsDialog();
        Bundle args = new Bundle();
        // The title and the message both use the same string resource.
        args.putInt("title", R.string.terminate_sessions);
        args.putInt("message", R.string.terminate_sessions);
        args.putString(PROFILE_EXTRA, login);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onConfirm() {
        // Without a target fragment, confirming sends nothing.
        if (getTargetFragment() != null){
            Intent data = new Intent();
            data.putExtra(PROFILE_EXTRA, getArguments().getString(PROFILE_EXTRA));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public boolean isCheckboxVisible() {
        return false;
    }
}

/*
 * Shows a plain message under the app name title with a single OK button; the message text comes
 * from the arguments set by newInstance.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class MessageDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static MessageDialog newInstance(String message){
        MessageDialog dlg = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The OK button has no listener, so pressing it only closes the dialog; the dialog
        // returned by super.onCreateDialog is discarded.
        return new AlertDialog.Builder(getSupportActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

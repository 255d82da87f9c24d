/*
 * Asks whether to save a draft: Yes sends RESULT_OK through finishWithOk, and No sends
 * RESULT_CANCELED through finishWithCancel, using the ResultDialogFragment routing.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class SaveDraftDialog extends ResultDialogFragment {

    public SaveDraftDialog() {
        // Lets Back close the dialog; only the Yes and No buttons call the finish methods.
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getSupportActivity());
        builder.setTitle(getString(R.string.mapp_save_draft_progress));
        builder.setMessage(getString(R.string.mapp_save_draft));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithOk();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishWithCancel sends nothing when the fragment is not shown as a
                        // dialog.
                        finishWithCancel();
                    }
                });
        return builder.create();
    }

}

/*
 * Asks the user to confirm deleting mail filters and, on confirmation, hands the work to a
 * DeleteFilterProgressDialog. Folder, account name and filter names travel in the arguments and
 * are copied into fields in onAttach, so they are set before onCreateDialog builds the message.
 * The progress dialog takes over this dialog's target fragment and request code, so its result
 * goes to whoever showed the confirmation.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.my.mail.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class DeleteFilterDialog extends ResultDialogFragment {

    public final static String ARG_FOLDER = "folder";
    public final static String ARG_FILTERS = "filters";
    public static final String DELETE_FILTER_TAG = "delete_filter_dialog";
    /**
     * Private unlike the other keys, so only createArgs writes it.
     */
    private static final String ARG_ACCOUNT_NAME = "account_name";

    private String folder;
    private String accountName;
    private String[] filters;

    public static DeleteFilterDialog newInstance(String folder, String accountName, String... filters) {
        DeleteFilterDialog dlg = new DeleteFilterDialog();
        dlg.setArguments(createArgs(folder, accountName, filters));
        return dlg;
    }

    protected static Bundle createArgs(String folder, String accountName, String... filters) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_FILTERS, filters);
        args.putString(ARG_FOLDER, folder);
        args.putString(ARG_ACCOUNT_NAME, accountName);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
        // The folder name is used only to fill the confirmation text.
        builder.setTitle(R.string.delete_filter)
                .setMessage(getString(R.string.delete_filter_confirmation, folder))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onConfirmClick();
                    }
                })
                .setNegativeButton(R.string.cancel,

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                onCancelClick();
                            }
                        }

                ).create();
        return builder.create();
    }

    /**
     * Nothing to do here: the alert closes itself after a button click.
     */
    private void onCancelClick() {

    }

    private void onConfirmClick() {

        final DeleteFilterProgressDialog filterDialog = DeleteFilterProgressDialog.newInstance(accountName, filters);
        // Forwarding the target and request code keeps the result route intact once this dialog
        // has closed.
        filterDialog.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        // showAllowingStateLoss lets the transaction commit even if the host activity has already
        // saved its state.
        filterDialog.showAllowingStateLoss(getFragmentManager(), DELETE_FILTER_TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Filled here so the fields are ready before onCreateDialog or any button callback reads
        // them.
        folder = getArguments().getString(ARG_FOLDER);
        accountName = getArguments().getString(ARG_ACCOUNT_NAME);
        filters = getArguments().getStringArray(ARG_FILTERS);
    }

}

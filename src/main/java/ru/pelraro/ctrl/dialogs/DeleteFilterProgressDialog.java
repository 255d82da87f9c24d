/*
 * An untitled progress dialog that asks the data manager to delete the given filters of one
 * account. The request goes out when the dialog first starts, with the base's listener reporting
 * the result.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import com.my.mail.R;

public class DeleteFilterProgressDialog extends BaseCommandCompleteDialog {

    private static final String ARG_ACCOUNT_NAME = "account_name";
    private static final String ARG_FILTERS = "filters";

    public static DeleteFilterProgressDialog newInstance(String accountName, String[] filters) {
        DeleteFilterProgressDialog dialog = new DeleteFilterProgressDialog();
        // A title of 0 leaves the dialog untitled; the account name and filter names are stored
        // beside the progress ids and read back in sendCommand.
        Bundle args = createProgressArguments(0, R.string.dlg_deleting_filters);
        args.putString(ARG_ACCOUNT_NAME, accountName);
        args.putStringArray(ARG_FILTERS, filters);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void sendCommand() {
        getDataManager().deleteFilters(getArguments().getString(ARG_ACCOUNT_NAME),
                getArguments().getStringArray(ARG_FILTERS), getRequestListener());
    }
}

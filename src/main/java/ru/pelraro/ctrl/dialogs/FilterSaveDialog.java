/*
 * Runs a server update of one mail filter behind a progress dialog and reports the outcome.
 * newInstance adds the filter parameters, account name and filter id to the progress arguments.
 * sendCommand wraps the update in an AccessibilityAction run through the accessor, which answers
 * through an AccessCallBack. The action installs SaveCompleteHandler and starts
 * CommonDataManager.updateFilter with the dialog's request listener. When the request finishes,
 * the handler shows toasts and, on success, returns the updated filter id as a result extra.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.cmd.UpdateFilterRequest;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.TextUtil;

public class FilterSaveDialog extends BaseCommandCompleteDialog {

    public static final String ARG_ACCOUNT_NAME = "account_name";
    public static final String ARG_FILTER_PARAMETERS = "filter_parameters";
    public static final String ARG_FILTER_ID = "filter_id";
    /**
     * Result extra key under which the id taken from the server answer is returned.
     */
    public static final String ARG_UPDATED_FILTER_ID = "updated_filter_id";

    public static BaseCommandCompleteDialog newInstance(String accountName, FilterParameters parameters, String filterId) {
        BaseCommandCompleteDialog dialog = new FilterSaveDialog();

        Bundle bundle = createProgressArguments(0, R.string.filter_saving_progress);
        bundle.putSerializable(ARG_FILTER_PARAMETERS, parameters);
        bundle.putString(ARG_ACCOUNT_NAME, accountName);
        bundle.putString(ARG_FILTER_ID, filterId);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void sendCommand() {
        final AccessibilityAction saveAction = new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
                // The handler is installed before the request starts, so it is in place when
                // completion arrives.
                setOnCompleteHandler(new SaveCompleteHandler(FilterSaveDialog.this));
                // The data manager is taken from the application object, so the activity must be
                // attached when the action runs.
                CommonDataManager dataManager = ((MailApplication) getActivity().getApplicationContext()).getDataManager();
                FilterParameters parameters = (FilterParameters) getArguments().getSerializable(ARG_FILTER_PARAMETERS);
                dataManager.updateFilter(
                        getArguments().getString(ARG_ACCOUNT_NAME),
                        accessCallBackHolder,
                        parameters,
                        getArguments().getString(ARG_FILTER_ID),
                        getRequestListener());

            }
        };
        // Each of the three callbacks dismisses the progress dialog.
        getAccessor().access(saveAction, new AccessCallBack() {
            @Override
            public boolean onCancelled() {
                dismissAllowingStateLoss();
                return true;
            }

            @Override
            public void onAccessed() {
                // After access is granted, the same action is submitted again with this callback,
                // and then the dialog is dismissed.
                getAccessor().access(saveAction, this);
                dismissAllowingStateLoss();
            }

            @Override
            public void onAccessDenied() {

                dismissAllowingStateLoss();
            }
        });


    }

    private static class SaveCompleteHandler extends OnCompleteDialog {

        public SaveCompleteHandler(BaseCommandCompleteDialog dialog) {
            super(dialog);
        }

        @Override
        protected void handleComplete(BaseCommandCompleteDialog dialog, int status) {
            // The completed command must be an UpdateFilterRequest, or this cast throws
            // ClassCastException.
            UpdateFilterRequest answer = (UpdateFilterRequest) getCommand();
            // Filters reported as already existing are shown in a long toast whatever the status.
            // With two names, the plural form for 2 is chosen and the joined names fill its format
            // placeholder.
            if (answer.getExistingFilters() != null && answer.getExistingFilters().size() > 0) {
                String message = dialog.getResources().getQuantityString(R.plurals.filterAlreadyExist, answer.getExistingFilters().size());
                Toast.makeText(dialog.getActivity(), String.format(message, TextUtil.join(answer.getExistingFilters())), Toast.LENGTH_LONG).show();
            }
            // Only an OK status produces a result; any other status shows just the failure toast
            // and sends nothing.
            if (answer.getStatus() == ServerRequest.Status.OK) {
                Toast.makeText(dialog.getActivity(), R.string.filter_has_been_changed, Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                data.putExtra(ARG_UPDATED_FILTER_ID, answer.getUpdatedFilterId());
                // Hands the status and the Intent carrying the new id to the base handler's
                // sendResult.
                super.sendResult(dialog, status, data);
            } else {
                Toast.makeText(dialog.getActivity(), R.string.unable_to_change_filter, Toast.LENGTH_LONG).show();
            }
        }

    }


}

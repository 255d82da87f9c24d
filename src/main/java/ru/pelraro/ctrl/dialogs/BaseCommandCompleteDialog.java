/*
 * Base for progress dialogs that each run one data-manager command. A fresh dialog is marked
 * pending in onCreate, and onStart sends its command once through the subclass. The shared
 * listener hands the finished command to an OnCompleteDialog, which delivers RESULT_OK or
 * RESULT_CANCELED and dismisses the dialog. A dialog recreated from saved state dismisses itself
 * at once. Subclasses build their arguments with createProgressArguments and may set their own
 * completion handler.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;

import java.io.Serializable;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.ui.BaseMailActivity;

/** Progress dialog that sends one command once shown and closes when its OnCompleteDialog ran. */
public abstract class BaseCommandCompleteDialog extends ResultDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Created on the first completion when no subclass has set one.
     */
    private OnCompleteDialog completeHandler;
    /**
     * True for a fresh instance from onCreate until its first onStart, so a later restart does not
     * send the command twice.
     */
    private boolean sendPending;

    private final MailboxSyncManager.CommandListener commandListener = new MailboxSyncManager.CommandListener() {
        @Override
        public void onCommandComplete(Command command) {
            if (completeHandler == null) {
                completeHandler = new OnCompleteDialog(BaseCommandCompleteDialog.this);
            }
            completeHandler.complete(command);
        }
    };

    protected static Bundle createProgressArguments(int title, int message) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the user cannot close it while the command runs.
        setCancelable(false);
        // A recreated dialog did not send the command, so it would wait for nothing.
        sendPending = savedInstanceState == null;
        if (!sendPending) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getSupportActivity());
        // A title of 0 means no title is set; the message id is always passed to getString, so it
        // has to be a real string resource.
        int title = getArguments().getInt(ARG_TITLE);
        if (title != 0) {
            dialog.setTitle(getString(title));
        }
        dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE)));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sendPending) {
            // Cleared before sending, so any further onStart does nothing.
            sendPending = false;
            sendCommand();
        }
    }

    /** Sends the command of this dialog with {@link #getRequestListener()} as its listener. */
    protected abstract void sendCommand();

    protected void setOnCompleteHandler(OnCompleteDialog handler) {
        completeHandler = handler;
    }

    protected MailboxSyncManager.CommandListener getRequestListener() {
        return commandListener;
    }

    protected SimpleAccessor getAccessor() {
        // The host activity has to be a BaseMailActivity, or this cast throws.
        return ((BaseMailActivity) getActivity()).getAccessor();
    }

    protected CommonDataManager getDataManager() {
        return ((MailApplication) getActivity().getApplicationContext()).getDataManager();
    }

    /** Told when the command completed; the dialog and the command are held only in memory. */
    public static class OnCompleteDialog implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both fields are transient, so a deserialized handler has a null dialog and ignores
         * completions.
         */
        private transient BaseCommandCompleteDialog dialog;
        private transient Command command;

        public OnCompleteDialog(BaseCommandCompleteDialog dialog) {
            this.dialog = dialog;
        }

        void complete(Command command) {
            this.command = command;
            // A dialog that already left its activity has no one to tell.
            if (dialog != null && dialog.isAdded()) {
                // The result is OK only for a command that was not cancelled, is a ServerRequest
                // and has status OK; every other case, including any command that is not a
                // ServerRequest, gives RESULT_CANCELED.
                boolean ok = !command.isCancelled() && command instanceof ServerRequest
                        && ((ServerRequest) command).getStatus() == ServerRequest.Status.OK;
                handleComplete(dialog, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                // Dismissed with state loss allowed, so it does not throw if the activity has
                // already saved its state.
                dialog.dismissAllowingStateLoss();
            }
        }

        /**
         * Subclasses override this to attach result data; the default sends none.
         */
        protected void handleComplete(BaseCommandCompleteDialog dialog, int code) {
            sendResult(dialog, code, null);
        }

        /**
         * The last completed command, recorded even when the dialog was no longer added.
         */
        protected Command getCommand() {
            return command;
        }

        protected void sendResult(BaseCommandCompleteDialog dialog, int code, Intent data) {
            dialog.deliverResult(code, data);
        }
    }
}

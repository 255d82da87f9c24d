/*
 * Shows a progress dialog while unlocking a password-protected folder. sendCommand points the
 * shared mailbox context at the folder and submits a FolderAccessCommand wrapped by
 * ServerRequestFactory. OnFolderLoginComplete then reacts to the result. The host activity must
 * implement both AccessibilityErrorDelegate and FolderLoginHost, and it supplies the access
 * callback. On success the callback's onAccessed runs. On a denied or other failed status a toast
 * shows and the error delegate gets the folder and callback. On cancellation the host is told only
 * when a callback exists and its onCancelled returns false.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;

import com.my.mail.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

import ru.pelraro.ctrl.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.mailbox.FolderAccessRequest;
import ru.pelraro.mailbox.cmd.FolderAccessCommand;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.cmd.server.ServerRequestFactory;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class FolderLoginProgressDialog extends BaseCommandCompleteDialog {

    private MailBoxFolder folder;
    private AccessibilityErrorDelegate errorDelegate;
    private FolderLoginHost folderHost;
    private AccessCallBack accessCallBack;

    public static FolderLoginProgressDialog newInstance(MailBoxFolder folder, String password) {
        FolderLoginProgressDialog dialog = new FolderLoginProgressDialog();
        dialog.setArguments(createArguments(folder, password));
        return dialog;
    }

    protected static Bundle createArguments(MailBoxFolder folder, String password) {
        Bundle bundle = createProgressArguments(0, R.string.operation_is_in_progress);
        bundle.putSerializable("folder", folder);
        bundle.putString("folderPassword", password);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw if the activity does not implement the interface, so any host of this
        // dialog needs AccessibilityErrorDelegate and FolderLoginHost.
        errorDelegate = (AccessibilityErrorDelegate) activity;
        folderHost = (FolderLoginHost) activity;
        // May be null; the completion handler checks it before each use.
        accessCallBack = folderHost.getAccessCallBack();
        folder = (MailBoxFolder) getArguments().getSerializable("folder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored from saved state is dismissed at once rather than left showing.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void sendCommand() {
        // The handler is installed before the request is submitted, so completion always has
        // somewhere to go.
        setOnCompleteHandler(new OnFolderLoginComplete(this));
        final BaseMailboxContext mailboxContext = getDataManager().getMailboxContext();
        // This changes the folder id on the data manager's shared context before the request is
        // built from it.
        mailboxContext.setFolderId(getFolder().getId());
        Context context = getSupportActivity().getApplicationContext();
        getDataManager().submitRequest(ServerRequestFactory.createRequest(context, mailboxContext, new FolderAccessCommand(context, mailboxContext, new FolderAccessRequest(getFolder().getId(), getFolderPassword()))), 1, getRequestListener());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the argument directly rather than the field filled in onAttach.
     */
    public MailBoxFolder getFolder() {
        return (MailBoxFolder) getArguments().getSerializable("folder");
    }

    public String getFolderPassword() {
        return getArguments().getString("folderPassword");
    }

    /**
     * A static nested handler that receives the dialog as a parameter and casts it, instead of
     * holding an implicit outer reference.
     */
    protected static class OnFolderLoginComplete extends BaseCommandCompleteDialog.OnCompleteDialog {

        private static final long serialVersionUID = -5402401040533020258L;

        public OnFolderLoginComplete(BaseCommandCompleteDialog dialog) {
            super(dialog);
        }

        @Override
        protected void handleComplete(BaseCommandCompleteDialog dialog, int code) {
            super.handleComplete(dialog, code);
            FolderLoginProgressDialog folderLoginDialog = (FolderLoginProgressDialog)dialog;
            // The host is told that login finished for every outcome, cancelled or not, before the
            // status is looked at.
            folderLoginDialog.folderHost.onFolderLoginFinished();
            if (!getCommand().isCancelled()) {
                // The submitted command was built by ServerRequestFactory.createRequest, which is
                // why this cast holds.
                ServerRequest.Status status = ((ServerRequestFactory) getCommand()).getStatus();
                if (status == ServerRequest.Status.OK) {
                    if (folderLoginDialog.accessCallBack != null) {
                        folderLoginDialog.accessCallBack.onAccessed();
                    }
                } else if (status == ServerRequest.Status.FOLDER_ACCESS_DENIED) {
                    Toast.makeText(folderLoginDialog.getActivity(), R.string.folder_login_invalid_password, Toast.LENGTH_SHORT).show();
                    folderLoginDialog.errorDelegate.onFolderAccessDenied(folderLoginDialog.folder, folderLoginDialog.accessCallBack);
                } else {
                    Toast.makeText(folderLoginDialog.getActivity(), R.string.folder_login_error, Toast.LENGTH_SHORT).show();
                    folderLoginDialog.errorDelegate.onFolderAccessDenied(folderLoginDialog.folder, folderLoginDialog.accessCallBack);
                }
            } else {
                // Without a callback, or when its onCancelled returns true, the host's
                // onFolderAccessCancelled is not called.
                if (folderLoginDialog.accessCallBack != null && !folderLoginDialog.accessCallBack.onCancelled()) {
                    folderLoginDialog.folderHost.onFolderAccessCancelled(folderLoginDialog.folder);
                }
            }
        }
    }
}

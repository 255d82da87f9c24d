/*
 * Shared base for mailbox screens: it exposes the application's data manager and a lazily built
 * accessor, opens messages in the reader for a result, and switches accounts named by an incoming
 * intent. It also runs the locked-folder flow: a denied folder and its callback are kept, a
 * password dialog is shown, and its answer, routed through onResult, either starts a login
 * progress dialog or cancels. onFolderLoginFinished, onFolderAccessCancelled and onMenuKeyPressed
 * are empty hooks for subclasses.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.my.mail.R;

import org.holoeverywhere.app.Activity;

import ru.pelraro.MailApplication;
import ru.pelraro.ctrl.dialogs.EditTextDialog;
import ru.pelraro.ctrl.dialogs.ResultDialogFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/** Base of the mailbox screens: the data manager, and the password prompt of a locked folder. */
public abstract class BaseMailActivity extends Activity implements AccessibilityErrorDelegate, FolderLoginHost,
        ResultDialogFragment.ResultListener {

    static final int READ_REQUEST_CODE = 977;
    private static final int FOLDER_PASSWORD_REQUEST_CODE = 978;
    /**
     * Key shared by FolderPasswordDialog when it returns the typed text and by onResult when it
     * reads it.
     */
    private static final String EXTRA_PASSWORD = "password";

    private SimpleAccessor accessor;
    private MailBoxFolder lockedFolder;
    private AccessCallBack lockedFolderCallBack;
    /**
     * True from showing the password dialog until onResult handles its answer.
     */
    private boolean askingPassword;

    public SimpleAccessor getAccessor() {
        // Built on first call and reused afterwards.
        if (accessor == null) {
            accessor = new SimpleAccessor(this);
        }
        return accessor;
    }

    public CommonDataManager getDataManager() {
        return ((MailApplication) getApplication()).getDataManager();
    }

    public void addFragment(int containerId, Fragment fragment) {
        // replace removes whatever fragment the container held; commit runs later, not within this
        // call.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void openMessage(MailMessage message) {
        startActivityForResult(createReadIntent(message), READ_REQUEST_CODE);
    }

    protected Intent createReadIntent(MailMessage message) {
        Intent intent = new Intent(this, ReadViewPagerActivity.class);
        // BaseReadActivity reads this Serializable extra back in getHeaderInfo.
        intent.putExtra(MailViewFragment.EXTRA_MAIL_HEADER_INFO, new MailViewFragment.MailMessageHeaderInfo(message));
        return intent;
    }

    public void onMenuKeyPressed() {
    }

    protected String extractAccount(Intent intent) {
        return intent == null ? null : intent.getStringExtra(SlideStackActivity.EXTRA_ACCOUNT);
    }

    /** Switches to the account the intent names, when it is another one. */
    protected void handleIntent(Intent intent) {
        String login = extractAccount(intent);
        MailboxProfile current = getDataManager().getMailboxContext().getProfile();
        // Switches only when a login is given and differs from the current one, or none is
        // current; for example intent login b with a current searches the accounts for b. An
        // unknown login leaves the account unchanged.
        if (login != null && (current == null || !login.equals(current.getLogin()))) {
            for (MailboxProfile profile : getDataManager().getAccounts()) {
                if (profile.getLogin().equals(login)) {
                    getDataManager().setAccount(profile);
                }
            }
        }
    }

    @Override
    public void onFolderAccessDenied(MailBoxFolder folder, AccessCallBack callBack) {
        lockedFolder = folder;
        lockedFolderCallBack = callBack;
        // One dialog at a time: a further denial while it shows only changes what the answer goes to.
        if (askingPassword) {
            return;
        }
        askingPassword = true;
        FolderPasswordDialog dialog = FolderPasswordDialog.newInstance();
        dialog.setRequestCode(FOLDER_PASSWORD_REQUEST_CODE);
        // Allowing state loss lets a denial that arrives after state is saved still show the
        // dialog instead of throwing.
        dialog.showAllowingStateLoss(getSupportFragmentManager(), "folder_password");
    }

    @Override
    public void onResult(int requestCode, int result, Intent data) {
        // Ignores other request codes and any answer arriving with no pending folder.
        if (requestCode != FOLDER_PASSWORD_REQUEST_CODE || lockedFolder == null) {
            return;
        }
        // Cleared first so a later denial can show a fresh dialog.
        askingPassword = false;
        if (result == RESULT_OK) {
            FolderLoginProgressDialog.newInstance(lockedFolder, data.getStringExtra(EXTRA_PASSWORD))
                    .showAllowingStateLoss(getSupportFragmentManager(), "folder_login");
        } else if (lockedFolderCallBack == null || !lockedFolderCallBack.onCancelled()) {
            onFolderAccessCancelled(lockedFolder);
        }
    }

    @Override
    public AccessCallBack getAccessCallBack() {
        return lockedFolderCallBack;
    }

    @Override
    public void onFolderLoginFinished() {
    }

    @Override
    public void onFolderAccessCancelled(MailBoxFolder folder) {
    }

    public static class FolderPasswordDialog extends EditTextDialog {

        static FolderPasswordDialog newInstance() {
            FolderPasswordDialog dialog = new FolderPasswordDialog();
            dialog.setArguments(createArgs(R.string.folder_password, 0));
            return dialog;
        }

        @Override
        protected void onPositiveClick() {
            deliverResult(RESULT_OK, new Intent().putExtra(EXTRA_PASSWORD, getInputField().getText().toString()));
        }

        @Override
        protected void onNegativeClick() {
            finishWithCancel();
        }
    }
}

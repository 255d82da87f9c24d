/*
 * Lets the user end the sessions of one mailbox account, chosen from a list of the valid accounts.
 * Tapping a row checks the network and opens a confirmation dialog targeted at this fragment. The
 * confirmed login comes back through onActivityResult and is passed to the data manager's
 * terminateSession. The completion callback refreshes the list and shows a toast for the status.
 * When the current account was terminated, it also re-runs an access check that restarts the app
 * in a cleared task if cancelled. dataManager is set in onCreate, accessor in onAttach and the
 * adapter in onCreateView, and the list and callbacks rely on that order.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.Log;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.view.ActionBar;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AuthAccess;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.util.NetworkUtils;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "SecuritySettingsFragment")
public class SecuritySettingsFragment extends Fragment {

    /**
     * Application-wide data manager set in onCreate; it supplies the accounts, the current mailbox
     * context and the terminate command.
     */
    protected CommonDataManager dataManager;
    protected SimpleAccessor accessor;
    /**
     * Request code given to the dialog as its target request code; onActivityResult acts only on
     * results that carry it.
     */
    private static int REQUEST_TERMINATE = 432;
    private static String TERMINATE_TAG = "TERMINATE_SESSIONS_TAG";

    /**
     * Created in setupAccountsList, so refreshAccounts works only after onCreateView has run.
     */
    private AccountsAdapter accountsAdapter;

    private final ActionBar.ActionButton backAction = new ActionBar.ActionButton(R.drawable.ic_top_bar_back) {
        @Override
        protected void onClick() {
            getActivity().finish();
        }
    };

    private static final Log LOG = Log.getLog(SettingsFragment.class);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseMailActivity, otherwise this cast throws.
        accessor = ((BaseMailActivity) getActivity()).getAccessor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = ((MailApplication)getActivity().getApplicationContext()).getDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.security_settings_fragment, container, false);
        final ActionBar actionBar = (ActionBar)root.findViewById(R.id.top_bar);
        actionBar.setTitle(R.string.security);
        actionBar.addAction(backAction);

        final ListView accountsView = (ListView)root.findViewById(R.id.accounts_list);
        View footer = inflater.inflate(R.layout.account_options_footer_view, null, false);
        TextView text1 = (TextView)footer.findViewById(R.id.text1);
        text1.setText(R.string.tap_to_terminate);

        setupAccountsList(accountsView, footer);
        return root;
    }

    /**
     * Copies only the accounts whose isValid is true into a new list; an empty account list gives
     * an empty result.
     */
    private List<MailboxProfile> getValidProfiles() {
        List<MailboxProfile> profiles = dataManager.getAccounts();
        List<MailboxProfile> validProfiles = new ArrayList<MailboxProfile>();
        for(MailboxProfile profile: profiles) {
            if (profile.isValid()) {
                validProfiles.add(profile);
            }
        }
        return validProfiles;
    }

    private void setupAccountsList(ListView accountList, View footer) {
        accountsAdapter = new AccountsAdapter(getActivity(), getValidProfiles(), new AccountsAdapter.AccountSelectListener() {
            @Override
            public void onAccountSelected(MailboxProfile profile) {
                // An offline tap only shows a toast, so no dialog or command starts without a
                // network.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showTerminateDialog(profile.getLogin());
                } else {
                    Toast.makeText(getActivity(), R.string.mapp_restore_inet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footers.
        accountList.addFooterView(footer);
        accountList.setAdapter(accountsAdapter);
    }

    private void showTerminateDialog(String login) {
        TerminateSessionsDialog dialog = TerminateSessionsDialog.newInstance(login);
        // The target link lets TerminateSessionsDialog report its confirmation straight into this
        // fragment's onActivityResult.
        dialog.setTargetFragment(this, REQUEST_TERMINATE);
        dialog.show(getFragmentManager(), TERMINATE_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results for other request codes are ignored; a confirmed one
        // carries the login under PROFILE_EXTRA.
        if (requestCode == REQUEST_TERMINATE && resultCode == Activity.RESULT_OK) {
            terminateSession(data.getStringExtra(TerminateSessionsDialog.PROFILE_EXTRA));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void terminateSession(final String login) {
        // The completed command is read as a ServerRequest to get its status, which is passed on
        // with the login captured here.
        dataManager.terminateSession(login, new MailboxSyncManager.OnCommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        handleTerminateResult(login, ((ServerRequest) command).getStatus());
                    }
                }
        );
    }

    public void refreshAccounts() {
        // Setting new data and invalidating makes the list rebuild from a fresh valid-account
        // list.
        accountsAdapter.setAccounts(getValidProfiles());
        accountsAdapter.notifyDataSetInvalidated();
    }

    private void handleTerminateResult(String login, ServerRequest.Status status) {
        // The command may finish after the fragment is detached, when getActivity would be null,
        // so the result is dropped then.
        if (isAdded()) {
            // OK refreshes the list and reports success, a connection timeout gets its own
            // message, and every other status gets the generic error message.
            switch (status) {
                case OK:
                    refreshAccounts();
                    // Access is checked again only when the terminated login is the current
                    // account, and this happens before the success toast.
                    if (isCurrentAccount(login)) {
                        checkAccessOrExit();
                    }
                    Toast.makeText(getActivity(), R.string.terminate_sessions_success, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_CONNECTION_TIMEOUT:
                    Toast.makeText(getActivity(), R.string.network_error_timeout, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), R.string.terminate_sessions_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void checkAccessOrExit() {
        // The action re-runs AuthAccess on the current mailbox context and refreshes the list if
        // no AccessibilityException escapes; a detached fragment skips both.
        final AccessibilityAction action = new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                if (isAdded()){
                    new AuthAccess(getActivity(), dataManager.getMailboxContext()).checkAccess();
                    refreshAccounts();
                }
            }
        };
        // Cancelling starts ClearTaskActivity with CLEAR_TASK and NEW_TASK, dropping the existing
        // back stack, and finishes this activity. A successful access submits the same action with
        // this same callback again. A denial does nothing.
        accessor.access(action, new AccessCallBack() {
            @Override
            public boolean onCancelled() {
                Intent intent = new Intent(getActivity(), ClearTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
                return true;
            }

            @Override
            public void onAccessed() {
                accessor.access(action, this);
            }

            @Override
            public void onAccessDenied() {}
        });
    }

    private boolean isCurrentAccount(String login) {
        // Compares the current profile's login to the given one with equals, so a null argument
        // gives false.
        return dataManager.getMailboxContext().getProfile().getLogin().equals(login);
    }
}

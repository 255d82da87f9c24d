/*
 * The activity must extend BaseMailActivity, whose data manager and accessor are taken in
 * onAttach, and implement SlideMenuActions and VirtualAccountListener, which receive every tap.
 * onCreateView builds a ListView with the accounts header, the folder rows and the footer entries,
 * then registers the folders observer and loads folders. onMenuOpened and onResume redraw the
 * account rows from the data manager's accounts.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

import ru.pelraro.fragments.adapter.FolderListAdapter;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.VirtualAccount;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.SlideMenuActions;
import ru.pelraro.ui.VirtualAccountListener;

/** The menu page: the accounts, the current account's folders and the entries below them. */
public class FolderMenuFragment extends Fragment {

    private CommonDataManager dataManager;
    private SimpleAccessor accessor;
    private ListView listView;
    private ViewGroup accountsView;
    private FolderListAdapter folderAdapter;

    /**
     * One instance is kept in a field so that the same observer registered in onCreateView is the
     * one unregistered in onDestroyView; on any FOLDERS change it reloads the folder rows.
     */
    private final ResourceObserver foldersObserver = new ResourceObserver(CommonDataManager.FOLDERS) {
        @Override
        public void onChanged() {
            loadFolders();
        }
    };

    public FolderMenuFragment() {
        // The menu page is hidden until the stack slides to it.
        setMenuVisibility(false);
    }

    /** {@link #isMenuVisible()} reads it back. */
    public void setMenuVisible(boolean visible) {
        setMenuVisibility(visible);
    }

    /**
     * Redraws the account rows, then asks the data manager to refresh folders; if that changes
     * FOLDERS, foldersObserver reloads the list.
     */
    public void onMenuOpened() {
        showAccounts();
        dataManager.refreshFolders(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = ((BaseMailActivity) activity).getDataManager();
        accessor = ((BaseMailActivity) activity).getAccessor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.main_folder_menu, container, false);
        View header = inflater.inflate(R.layout.main_menu_header, listView, false);
        accountsView = (ViewGroup) header.findViewById(R.id.main_accounts);
        View footer = inflater.inflate(R.layout.main_menu_footer, listView, false);
        View.OnClickListener entryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideMenuActions actions = (SlideMenuActions) getActivity();
                if (v.getId() == R.id.main_settings) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else if (v.getId() == R.id.main_add_account) {
                    actions.addMailAccount();
                } else if (v.getId() == R.id.main_feedback) {
                    actions.openFeedback();
                } else {
                    // Any other id reaching this listener is main_edit_mode_help, the last of the
                    // four entries it is set on.
                    actions.openEditModeTutorial();
                }
            }
        };
        for (int id : new int[] { R.id.main_settings, R.id.main_add_account, R.id.main_feedback,
                R.id.main_edit_mode_help }) {
            footer.findViewById(id).setOnClickListener(entryListener);
        }
        // Header and footer are added as not selectable, so taps on them reach only their own
        // listeners and never onItemClick. They still occupy list positions, which is why
        // onItemClick reads the item through getItemAtPosition.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SlideMenuActions) getActivity()).onFolderChosen((MailBoxFolder) parent.getItemAtPosition(position));
            }
        });
        // Registered here and not in onAttach because loadFolders uses listView, which exists only
        // between onCreateView and onDestroyView.
        dataManager.registerObserver(foldersObserver);
        loadFolders();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccounts();
    }

    @Override
    public void onDestroyView() {
        dataManager.unregisterObserver(foldersObserver);
        // Clearing the adapter makes the next loadFolders after a recreated view build a new
        // adapter and set it on the new ListView, instead of updating one bound to the discarded
        // list.
        folderAdapter = null;
        super.onDestroyView();
    }

    /**
     * Goes through accessor.accessRetrying to get the holder the adapter reads from. The first
     * call creates the adapter and sets it on the list; later calls reload that adapter and notify
     * it so the rows redraw.
     */
    private void loadFolders() {
        accessor.accessRetrying(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                if (folderAdapter == null) {
                    folderAdapter = new FolderListAdapter(getActivity(), holder, null);
                    listView.setAdapter(folderAdapter);
                } else {
                    folderAdapter.loadContent(holder);
                    folderAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }

    private void showAccounts() {
        // Returns early when called before onCreateView has built the header.
        if (accountsView == null) {
            return;
        }
        // Rows are rebuilt from scratch on each call, so repeated calls from onResume and
        // onMenuOpened never stack duplicate account rows.
        accountsView.removeAllViews();
        for (final MailboxProfile profile : dataManager.getAccounts()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.main_menu_row, accountsView, false);
            row.setText(profile.getLogin());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VirtualAccountListener) getActivity()).onVirtualAccountSelected(
                            new VirtualAccount<MailboxProfile>(profile));
                }
            });
            accountsView.addView(row);
        }
    }
}

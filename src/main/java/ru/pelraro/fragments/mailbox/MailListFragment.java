/*
 * Shows the current folder's mails as a paged list, with the folder title and a search field above
 * it. The activity must extend BaseMailActivity, whose data manager and accessor are taken in
 * onAttach, and implement MenuKeyListener and MessageOpenListener. The messages adapter and the
 * folder observer are registered in onCreateView and released in onDestroyView. A search hands the
 * trimmed query to SearchActivity.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

import ru.pelraro.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.fragments.adapter.PagedMessagesAdapter;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MenuKeyListener;
import ru.pelraro.ui.MessageOpenListener;
import ru.pelraro.ui.SearchActivity;

public class MailListFragment extends MailsAbstractFragment {

    /**
     * Receives a finished search command; SearchFragment's listener casts it to
     * SearchMessagesCommand.
     */
    public interface SearchListener {
        void onSearchCompleted(BaseCommand command);
    }

    private CommonDataManager dataManager;
    private SimpleAccessor accessor;
    private PagedMessagesAdapter messagesAdapter;
    private ListView listView;
    private TextView folderName;
    private EditText searchField;
    /**
     * Kept in a field so setNested can be called before the view exists; onCreateView then applies
     * it to the new list.
     */
    private boolean nested;

    /**
     * Updates the title on any FOLDERS change, since the current folder's name is read from that
     * data.
     */
    private final ResourceObserver folderObserver = new ResourceObserver(CommonDataManager.FOLDERS) {
        @Override
        public void onChanged() {
            showFolderName();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = ((BaseMailActivity) activity).getDataManager();
        accessor = ((BaseMailActivity) activity).getAccessor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_mail_list, container, false);
        folderName = (TextView) view.findViewById(R.id.main_folder_title);
        searchField = (EditText) view.findViewById(R.id.main_search_field);
        listView = (ListView) view.findViewById(R.id.main_mail_list);
        view.findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuKeyListener) getActivity()).onMenuKeyPressed();
            }
        });
        view.findViewById(R.id.main_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only IME_ACTION_SEARCH, starts the search, and returning
                // true marks the action as handled.
                search();
                return true;
            }
        });
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The paged adapter is registered here and unregistered in onDestroyView, pairing with
        // each created view; the list shows it wrapped in an EndlessRegularAdapter.
        messagesAdapter = new PagedMessagesAdapter(getActivity(), dataManager, accessor);
        messagesAdapter.register();
        listView.setAdapter(new EndlessRegularAdapter(getActivity(), messagesAdapter, dataManager, accessor));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Positions that hold no MailMessage are ignored, and so is every tap while
                // nested.
                if (!nested && item instanceof MailMessage) {
                    ((MessageOpenListener) getActivity()).onMessageSelected((MailMessage) item);
                }
            }
        });
        dataManager.registerObserver(folderObserver);
        showFolderName();
        // Reapplies a nested state that was set while there was no view.
        setNested(nested);
        return view;
    }

    @Override
    public void onDestroyView() {
        messagesAdapter.unregister();
        dataManager.unregisterObserver(folderObserver);
        super.onDestroyView();
    }

    /** Reloads the first pages of the current folder, so that the list shows new mails. */
    @Override
    public void onResume() {
        super.onResume();
        // accessRetrying supplies the holder that refreshMailHeaders needs.
        accessor.accessRetrying(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                dataManager.refreshMailHeaders(holder, dataManager.getCurrentFolderId(), null);
            }
        }, null);
    }

    private void showFolderName() {
        // When no folder matches the current id, the title is set to an empty string.
        MailBoxFolder folder = dataManager.getFolder(null, dataManager.getCurrentFolderId());
        folderName.setText(folder != null ? folder.getName(getActivity()) : "");
    }

    private void search() {
        // Trimming means a query of only spaces starts nothing. Otherwise the text goes to
        // SearchActivity as a MailboxSearch under extra_search_query, the same key SearchFragment
        // reads back.
        String query = searchField.getText().toString().trim();
        if (query.length() > 0) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("extra_search_query", new MailboxSearch(query));
            startActivity(intent);
        }
    }

    /** While nested (the menu page is the current one) the list takes no clicks. */
    public void setNested(boolean nested) {
        this.nested = nested;
        if (listView != null) {
            listView.setEnabled(!nested);
        }
    }

    @Override
    public void onSlideStarted() {
        // Hides the soft keyboard when a slide starts; this is skipped before onCreateView, while
        // the search field is still null.
        if (searchField != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }
}

/*
 * The search is read once in onCreate. Each reload builds a fresh results adapter and wraps it in
 * an EndlessSearchAdapter that fetches pages of PAGE_SIZE from offset 0 through the activity's
 * accessor. Each completed page is appended to the adapter that requested it, and the empty text
 * reports nothing found or a failure. The activity must extend BaseMailActivity and implement
 * MessageOpenListener.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

import ru.pelraro.fragments.adapter.EndlessSearchAdapter;
import ru.pelraro.fragments.adapter.SearchResultsAdapter;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.cmd.server.SearchMessagesCommand;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MessageOpenListener;

/** The mails found by the search in argument "extra_search_query", loaded page by page. */
public class SearchFragment extends Fragment {


    private MailboxSearch search;
    private ListView listView;
    private TextView emptyView;
    private SearchResultsAdapter resultsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate rather than onCreateView, so the search stays fixed across view
        // recreation and getSearch works before the view exists.
        search = (MailboxSearch) getArguments().getSerializable("extra_search_query");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_search, container, false);
        listView = (ListView) view.findViewById(R.id.read_search_list);
        emptyView = (TextView) view.findViewById(R.id.read_search_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The loading row at the end has no item.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MailMessage) {
                    ((MessageOpenListener) getActivity()).onMessageSelected((MailMessage) item);
                }
            }
        });
        reload();
        return view;
    }

    public MailboxSearch getSearch() {
        return search;
    }

    /**
     * Needs onCreateView to have run, since it uses listView and emptyView.
     */
    public void reload() {
        final SearchResultsAdapter results = new SearchResultsAdapter(getActivity());
        // A page completing for an older reload still appends to its own discarded adapter, but
        // the identity check below keeps it from changing the empty text.
        resultsAdapter = results;
        // Hides the empty text left by a previous reload until the new search reports.
        emptyView.setVisibility(View.GONE);
        listView.setAdapter(new EndlessSearchAdapter(getActivity(), results, search,
                ((BaseMailActivity) getActivity()).getAccessor(), true, 0, CommonDataManager.PAGE_SIZE,
                new MailListFragment.SearchListener() {
                    @Override
                    public void onSearchCompleted(BaseCommand command) {
                        SearchMessagesCommand found = (SearchMessagesCommand) command;
                        results.addResults(found.getMessages());
                        // Shown only while the latest adapter has no rows at all. For example, a
                        // first page of zero mails with status OK gives read_nothing_found, and
                        // any other status gives operation_unsuccess.
                        if (results == resultsAdapter && results.getCount() == 0) {
                            emptyView.setText(found.getStatus() == ServerRequest.Status.OK
                                    ? R.string.read_nothing_found : R.string.operation_unsuccess);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }
}

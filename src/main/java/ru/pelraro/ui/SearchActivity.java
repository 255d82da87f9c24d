/*
 * Hosts a SearchFragment seeded with the query in the "extra_search_query" extra, or an empty
 * query when there is no intent. Selected messages open in the reader with the fragment's current
 * search attached. When the reader returns, the results are reloaded. Cancelling folder access
 * closes the activity.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.SearchFragment;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;

public class SearchActivity extends BaseMailActivity implements MessageOpenListener {

    private SearchFragment searchFragment;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mails);

        final Intent intent = getIntent();
        MailboxSearch search;
        if (intent != null) {
            // An intent without this extra yields null here, and that null is what the fragment
            // receives.
            search = (MailboxSearch) intent.getSerializableExtra("extra_search_query");
        } else {
            search = new MailboxSearch("");
        }
        searchFragment = new SearchFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("extra_search_query", search);
        searchFragment.setArguments(extras);

        addFragment(R.id.fragment_container, searchFragment);
    }

    @Override
    public void onMessageSelected(MailMessage message) {
        openMessage(message);
    }

	@Override
	protected Intent createReadIntent(MailMessage message) {
	    final Intent startReadIntent = super.createReadIntent(message);
	    // "extra_search" is the key ReadViewPagerActivity checks to pick its search adapter over
	    // the folder adapter.
	    startReadIntent.putExtra("extra_search", searchFragment.getSearch());
		return startReadIntent;
	}

	/**
	 * The menu key is ignored on this screen.
	 */
	@Override
    public void onMenuKeyPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return from the reader, whatever the result code.
        if (requestCode == READ_REQUEST_CODE && searchFragment != null) {
            searchFragment.reload();
        }
    }

	@Override
	public void onFolderAccessCancelled(MailBoxFolder folder) {
		finish();
	}

}

/*
 * Shows a fixed set of search results in the pager with no loading of further pages. Load-more is
 * disabled before the results are set, so the base getCount adds no trailing placeholder page, and
 * loadMoreIfNeeded does nothing. The messages come from the application data manager's stored
 * results for the given search.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import ru.pelraro.Log;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.SimpleAccessor;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "EndlessViewPagerAdapterInterface")
public class EndlessSearchViewPagerAdapter extends EndlessViewPagerAdapter {
    private static final Log LOG = Log.getLog(EndlessSearchViewPagerAdapter.class);

    public EndlessSearchViewPagerAdapter(final FragmentManager manager, final HeaderInfo<?> headerInfo,
                                         Context context, MailboxSearch search, SimpleAccessor accessor) {
        super(manager, headerInfo);
        setLoadMoreEnabled(false);
        setMessages(((MailApplication) context.getApplicationContext()).getDataManager().getSearchResults(search));
    }

    @Override
    protected void loadMoreIfNeeded(int position) {
    }
}

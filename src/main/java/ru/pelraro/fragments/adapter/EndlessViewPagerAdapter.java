/*
 * Base pager adapter that turns the messages in a MailPageFactory into fragment pages. While
 * load-more is enabled it adds one trailing placeholder page, and when the message named by
 * headerInfo is not among the loaded ones it shows only a single placeholder. getItem calls the
 * subclass hook loadMoreIfNeeded for every requested position before building the page, which is
 * how subclasses learn that the user is nearing the end. register and unregister are empty hooks
 * for subclasses that observe data.
 */
package ru.pelraro.fragments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.Log;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.fragments.mailbox.PlaceholderFragment;
import ru.pelraro.mailbox.content.MailMessage;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "EndlessViewPagerAdapterInterface")
public abstract class EndlessViewPagerAdapter extends FragmentPagerAdapter {
    private static final Log LOG = Log.getLog(EndlessViewPagerAdapter.class);

    public static final int PAGE_SIZE = 10;
    /**
     * Item id for placeholder pages and positions past the loaded messages.
     */
    private static final long NO_ID = -2;
    private AtomicBoolean loadMoreEnabled = new AtomicBoolean(true);
    private HeaderInfo<?> headerInfo;
    private final MailPageFactory pageFactory;

    public EndlessViewPagerAdapter(final FragmentManager manager, HeaderInfo<?> headerInfo) {
        super(manager);
        this.headerInfo = headerInfo;
        this.pageFactory = new MailPageFactory(manager, headerInfo);
    }

    public void register() {
    }

    public void unregister() {
    }

    public int findPosition(String mailId) {
        return pageFactory.indexOf(mailId);
    }

    public String makeSwitcherTag(ViewPager pager, int position) {
        final long itemId = getItemId(position);
        // Matches the tag FragmentPagerAdapter gives the fragments it adds, so callers can look up
        // the fragment at a position through the fragment manager.
        return "android:switcher:" + pager.getId() + ":" + itemId;
    }

    public HeaderInfo<?> getHeaderInfo() {
        return headerInfo;
    }

    public HeaderInfo<?> getHeaderInfoAt(int position) {
        return pageFactory.getHeaderInfo(position);
    }

    public void setMessages(List<MailMessage> headers) {
        pageFactory.setMessages(headers);
        notifyDataSetChanged();
    }

    public void setHeaderInfo(HeaderInfo<?> headerInfo) {
        this.headerInfo = headerInfo;
        notifyDataSetChanged();
    }

    public void removeItem(String id) {
        pageFactory.remove(id);
    }

    protected abstract void loadMoreIfNeeded(int position);

    public MailPageFactory getPageFactory() {
        return pageFactory;
    }

    @Override
    public Fragment getItem(int position) {
        loadMoreIfNeeded(position);
        // The page at index count is the load-more placeholder; every page is a placeholder while
        // the current message is missing.
        return (pageFactory.getCount() == position && isLoadMoreEnabled()) || !hasCurrentMessage() ? createPlaceholderFragment()
                : pageFactory.createFragment(position);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled.set(enabled);
        notifyDataSetChanged();
    }

    protected boolean isLoadMoreEnabled() {
        return loadMoreEnabled.get();
    }

    public boolean hasCurrentMessage() {
        return pageFactory.contains(headerInfo.getId());
    }

    @Override
    public int getItemPosition(Object object) {
        // Placeholders report POSITION_NONE so the pager drops and recreates them after
        // notifyDataSetChanged; message pages keep the position the factory gives them.
        return object instanceof PlaceholderFragment ? POSITION_NONE : pageFactory.getItemPosition(object);
    }

    protected Fragment createPlaceholderFragment() {
        return new PlaceholderFragment();
    }

    @Override
    public int getCount() {
        // For example, 30 loaded messages give 31 pages with load-more on and 30 with it off; a
        // missing current message gives 1.
        return !hasCurrentMessage() ? 1 : (loadMoreEnabled.get() ? pageFactory.getCount() + 1 : pageFactory.getCount());
    }

    public int getMessageCount() {
        return pageFactory.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the mail id's hash, so a message keeps its id, and its cached fragment,
        // when its position shifts.
        return hasCurrentMessage() && position < getPageFactory().getCount() ? getHeaderInfoAt(position).getId().hashCode()
                : NO_ID;
    }

}

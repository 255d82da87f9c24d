/*
 * Lets the user read mail one message per page in a ViewPager. Once accessHelper grants access to
 * the folder, the access action builds an adapter. It uses a search adapter when the intent
 * carries "extra_search", otherwise a folder adapter. It then registers the adapter, attaches it,
 * jumps to the mail named by the header info and refreshes headers. The adapter's header info
 * records the current mail: page selection, deletion and the folder and mail id getters all read
 * or update it. Moving between mails, deleting and enabling next/previous buttons are worked out
 * from the adapter's message count and the pager position.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.my.mail.R;

import ru.pelraro.Log;
import ru.pelraro.fragments.adapter.EndlessMailsViewPagerAdapter;
import ru.pelraro.fragments.adapter.EndlessSearchViewPagerAdapter;
import ru.pelraro.fragments.adapter.EndlessViewPagerAdapter;
import ru.pelraro.fragments.adapter.FolderSelectionListener;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.util.Flurry;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "ReadViewPagerActivity")
public class ReadViewPagerActivity extends BaseReadActivity implements ViewPager.OnPageChangeListener {

    private static final Log LOG = Log.getLog(ReadViewPagerActivity.class);

    private org.holoeverywhere.widget.ViewPager viewPager;
    private EndlessViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (org.holoeverywhere.widget.ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        // The margin dimension is truncated to whole pixels.
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.view_pager_page_margin));
        viewPager.setPageMarginDrawable(R.color.view_pager_page_margin_drawable);
        setupAccessPager();
        setupActionBar(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            // Balances the register call made when the adapter was built in the access action.
            pagerAdapter.unregister();
        }
    }

    private void setupAccessPager() {
        final FolderSelectionListener selectionListener = new FolderSelectionListener() {
            @Override
            public void onFolderSelected(long folderId) {
                // Choosing a folder while reading closes the reader.
                finish();
            }
        };
        
        // Drops the registration of any earlier adapter before the access action builds a new one.
        if (pagerAdapter != null) {
            pagerAdapter.unregister();
        }
        
        final AccessibilityAction action = new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder folderAccessedCallBackHolder) throws AccessibilityException {
                ReadViewPagerActivity activity = ReadViewPagerActivity.this;
                MailViewFragment.HeaderInfo headerInfo = activity.getHeaderInfo();
                // check params, if passed params lead to mail from search
                // dialog we assume that it is from search flow, otherwise
                // from messages flow
                final MailboxSearch search = (MailboxSearch) getIntent().getSerializableExtra("extra_search");
                if (search == null) {
                    pagerAdapter = new EndlessMailsViewPagerAdapter(activity.getSupportFragmentManager(), headerInfo, activity,
                            activity.dataManager, selectionListener, folderAccessedCallBackHolder, getPagerAccessor());
                } else {
                	pagerAdapter = new EndlessSearchViewPagerAdapter(activity.getSupportFragmentManager(), headerInfo, activity,
                            search, getPagerAccessor());
                }
                pagerAdapter.register();
                viewPager.setAdapter(pagerAdapter);
                // Must follow setAdapter, because the position is looked up in the new adapter and
                // applied to the pager.
                restoreCurrentPage();
                // Headers are refreshed for the folder of the mail being opened, with the same
                // callback holder the access action received.
                getDataManager().refreshMailHeaders(folderAccessedCallBackHolder, headerInfo.getFolderId(), null);
            }
        };
        // onAccessed runs the same action again, so the pager is rebuilt after a successful folder
        // login, while denial closes the reader. onCancelled returns false, which per the folder
        // login completion handler leaves cancellation to the host's onFolderAccessCancelled.
        accessHelper.access(action, new AccessCallBack() {
			@Override
			public boolean onCancelled() {
				return false;
			}

			@Override
			public void onAccessed() {
				accessHelper.access(action, this);
			}

			@Override
			public void onAccessDenied() {
				finish();
			}
		});
    }

    private void restoreCurrentPage() {
        // findPosition gives -1 when the mail is absent, which leaves the page as it is. Otherwise
        // the pager jumps without animation, and only if it is not already there.
        final int position = pagerAdapter.findPosition(pagerAdapter.getHeaderInfo().getId());
        if (position != -1 && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_pager;
    }

    @Override
    protected MailViewFragment getCurrentFragment() {
        MailViewFragment fragment = null;
        // Yields null until the adapter exists, when the pager index is past the adapter count, or
        // when the adapter has no current message. The page fragment is found by the tag the
        // adapter builds for that index.
        if (pagerAdapter != null && viewPager.getCurrentItem() < pagerAdapter.getCount()
                && pagerAdapter.hasCurrentMessage()) {
        	String tag = pagerAdapter.makeSwitcherTag(viewPager, viewPager.getCurrentItem());
        	Fragment pageFragment = getSupportFragmentManager().findFragmentByTag(tag);
        	if (pageFragment instanceof MailViewFragment) {
                fragment = (MailViewFragment) pageFragment;
        	}
        }
        return fragment;
    }
    
    @Override
    protected long getCurrentFolderId() {
    	// Both id getters read the adapter, so they need the access action to have run first.
    	return pagerAdapter.getHeaderInfo().getFolderId();
    }
    
    @Override
    protected String getCurrentMailId() {
    	return pagerAdapter.getHeaderInfo().getId();
    }

    @Override
    protected void goPrevious() {
        int currentItem = viewPager.getCurrentItem();
        // Stays put on the first page.
        if (currentItem != 0) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    @Override
    protected void goNext() {
        int currentItem = viewPager.getCurrentItem();
        final int next = currentItem + 1;
        // For example, with a count of 5 and current item 4, next is 5 and the pager does not
        // move.
        if (next < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(next);
        }
    }

    @Override
    protected void deleteCurrent() {
        int currentItem = viewPager.getCurrentItem();
        // After removal, the mail that followed the deleted one sits at the same index and becomes
        // current; after the last one, the one before it. With no mail left the reader closes.
        String mailId = pagerAdapter.getHeaderInfoAt(currentItem).getId();
        pagerAdapter.removeItem(mailId);
        if (pagerAdapter.getMessageCount() == 0) {
            finish();
            return;
        }
        // Worked case: with 3 mails and index 2 deleted, 2 remain and min(2, 1) picks index 1.
        // With index 0 deleted, min(0, 1) picks the former second mail.
        pagerAdapter.setHeaderInfo(pagerAdapter.getHeaderInfoAt(Math.min(currentItem, pagerAdapter.getMessageCount() - 1)));
        // The header info is set before the change is announced, so the rebuilt pages see the new
        // current mail.
        pagerAdapter.notifyDataSetChanged();
        // The pager reports only a move to another page, not another mail on the same page.
        if (viewPager.getCurrentItem() == currentItem) {
            onPageSelected(currentItem);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This first update still sees the old header info; the call at the end of the method
        // reflects the synchronized one.
        updateNavigationButtons();
		// A mail is counted as read and marked only when its fragment already has content loaded.
		if (getCurrentFragment() != null && getCurrentFragment().getMessageContent() != null) {
        	Flurry.logMailRead();
        	getCurrentFragment().markAsRead();
        }
        // A position at or past the message count leaves the header info untouched.
        if (position < pagerAdapter.getMessageCount()) {
        	// here we are synchronizing headerInfo and real position in view pager
	        final MailViewFragment.HeaderInfo headerInfo = pagerAdapter.getHeaderInfoAt(position);
	        pagerAdapter.setHeaderInfo(headerInfo);
        }
        // The current mail change is announced only after the header info matches the selected
        // page.
        onCurrentMailChanged();
        updateNavigationButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    protected boolean hasPrevious() {
    	// Needs at least two mails and a current mail that is not the first. With one mail, both
    	// this and hasNext return false.
    	return pagerAdapter.getMessageCount() >= 2 && !pagerAdapter.getHeaderInfoAt(0).getId().equals(getCurrentMailId());
    }

    @Override
    protected boolean hasNext() {
    	return pagerAdapter.getMessageCount() >= 2 && !pagerAdapter.getHeaderInfoAt(pagerAdapter.getMessageCount() - 1).getId().equals(getCurrentMailId());
    }
}

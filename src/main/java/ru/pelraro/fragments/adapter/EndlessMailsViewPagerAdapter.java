/*
 * Feeds a fragment pager with the mail headers of the data manager's current folder and fetches
 * further headers one at a time as the user pages toward the end. The constructor loads the
 * headers already cached. register attaches a resource observer whose onChanged reloads the
 * headers and recomputes, through the accessor, whether the folder holds more messages than are
 * loaded. loadMoreIfNeeded, called by the base getItem for each requested page, decides when to
 * ask for the next header by index. When the cache reports empty, a runnable posted to the handler
 * turns loading off until a connected retry forces it back on; unregister detaches the observer
 * and drops any pending reset.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import ru.pelraro.Log;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.commands.execution.CommandDispatcher;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.ConnectionUtils;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "EndlessMailsViewPagerAdapter")
public class EndlessMailsViewPagerAdapter extends EndlessViewPagerAdapter implements DataManager.CacheEmptyObserver {
	private static final Log LOG = Log.getLog(EndlessMailsViewPagerAdapter.class);

	/**
	 * Calls back through owner, which register sets and unregister clears, so a reset still queued
	 * after unregister does nothing.
	 */
	private static final class ResetRunnable implements Runnable {

		private EndlessMailsViewPagerAdapter owner;

		@Override
		public void run() {
			if (owner != null) {
				owner.setCanLoadMore(false);
			}
		}

	}

	private final CommonDataManager dataManager;
	private final SimpleAccessor accessor;
	private final Context context;
	/**
	 * Highest page position already checked for loading; -1 means none yet, and register and
	 * onInvalidated reset it to that.
	 */
	private int lastPosition = -1;
	private final ResetRunnable resetRunnable;
	private final Handler handler = new Handler();
	private final FolderSelectionListener folderListener;
	/**
	 * Watches the folder list, the mail message list and single mail message content types of the
	 * data manager.
	 */
	private final ResourceObserver resourceObserver = new ResourceObserver(
			"vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
			"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
			"vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message") {
		@Override
		public void onChanged() {
			super.onChanged();
			final AccessibilityAction action = new AccessibilityAction() {

				@Override
				public void access(final AccessCallBackHolder holder) throws AccessibilityException {
					loadMailHeaders(holder);
					updateLoadMoreState(holder);
					notifyDataSetChanged();
				}
			};
			// On onAccessed the same action is submitted again with this callback; on denial or
			// cancellation the current folder is reopened through the folder listener instead.
			accessor.access(action, new AccessCallBack() {

				@Override
				public void onAccessed() {
					accessor.access(action, this);
				}

				@Override
				public void onAccessDenied() {
					folderListener.onFolderSelected(dataManager.getCurrentFolderId());
				}

				@Override
				public boolean onCancelled() {
					folderListener.onFolderSelected(dataManager.getCurrentFolderId());
					return false;
				}
			});
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			// Clearing lastPosition lets the next getItem call recheck every position from the
			// start before the data is reloaded through onChanged.
			lastPosition = -1;
			onChanged();
			notifyDataSetChanged();
		}
	};
	/**
	 * Set false when the cache becomes empty; loadMoreIfNeeded then goes on only while a network
	 * connection exists.
	 */
	protected boolean canLoadMore = true;

	public EndlessMailsViewPagerAdapter(FragmentManager manager, HeaderInfo<?> headerInfo, Context context,
			CommonDataManager dataManager, FolderSelectionListener folderListener, AccessCallBackHolder holder,
			SimpleAccessor accessor) throws AccessibilityException {
		super(manager, headerInfo);
		resetRunnable = new ResetRunnable();
		this.context = context;
		this.dataManager = dataManager;
		this.folderListener = folderListener;
		this.accessor = accessor;
		// Runs synchronously with the caller's holder, so an AccessibilityException here aborts
		// construction.
		loadMailHeaders(holder);
	}

	private void loadMailHeaders(AccessCallBackHolder holder) throws AccessibilityException {
		setMessages(dataManager.getMailHeaders(holder, dataManager.getCurrentFolderId()));
	}

	/**
	 * For example, a folder reporting 45 messages with 30 headers loaded keeps load-more enabled,
	 * while a missing folder counts as 0 and disables it.
	 */
	private void updateLoadMoreState(AccessCallBackHolder holder) {
		final MailBoxFolder folder = dataManager.getFolder(holder, dataManager.getCurrentFolderId());
		final int count = getPageFactory().getCount();
		final int messagesCount = folder == null ? 0 : folder.getMessagesCount();
		setLoadMoreEnabled(messagesCount > count);
	}

	@Override
	public void register() {
		dataManager.registerObserver(resourceObserver);
		lastPosition = -1;
		resetRunnable.owner = this;
	}

	@Override
	public void unregister() {
		dataManager.unregisterObserver(resourceObserver);
		resetRunnable.owner = null;
		// Removing the posted runnable as well as clearing owner keeps a queued reset from
		// touching this adapter.
		handler.removeCallbacks(resetRunnable);
	}

	/**
	 * Only turning loading off refreshes the pager, so the trailing page is rebuilt for the new
	 * state.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (!canLoadMore) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void loadMoreIfNeeded(int position) {
		// When loading was turned off but the device is connected, a position within PAGE_SIZE of
		// the end re-enables it: with lastPosition 25 and 30 loaded, 25 + 10 >= 30, so
		// lastPosition drops to 24 and a call for position 25 still passes the lastPosition <
		// position check below.
		if (canLoadMore || ConnectionUtils.isConnected(context)) {
			boolean forced = false;
			if (!canLoadMore && (lastPosition + PAGE_SIZE >= getPageFactory().getCount())) {
				canLoadMore = true;
				forced = true;
				lastPosition--;
			}
			// A load is also forced when nothing is loaded yet or when the message the pager was
			// opened on is not among the loaded headers.
			if (lastPosition < 0 && getPageFactory().getCount() == 0) { // nothing loaded yet
				forced = true;
			}
			if (!hasCurrentMessage()) {
				forced = true;
			}
			if (lastPosition < position) {
				lastPosition = position;
				// The trigger is a position PAGE_SIZE or fewer before the end, for example position 20
				// with 30 loaded (also for a mail opened past that point). The next header is then
				// requested at index count.
				if (isLoadMoreEnabled() && (lastPosition + PAGE_SIZE >= getPageFactory().getCount() || forced)) {
					loadMessageAt(getPageFactory().getCount());
				}
			}
		}
	}

	/**
	 * Asks the data manager for the single header at index position of the current folder, passing
	 * this adapter as the cache-empty observer; the completion listener is empty. Access failures
	 * reopen the current folder, as in the observer.
	 */
	private void loadMessageAt(final int position) {
		final AccessibilityAction action = new AccessibilityAction() {

			@Override
			public void access(AccessCallBackHolder holder) throws AccessibilityException {
				dataManager.getMailHeader(holder, dataManager.getCurrentFolderId(), position,
						EndlessMailsViewPagerAdapter.this, new CommandDispatcher.OnCommandCompleteListener() {
							@Override
							public void onCommandComplete(BaseCommand command) {
							}
						});
			}
		};
		accessor.access(action, new AccessCallBack() {

			@Override
			public void onAccessed() {
				accessor.access(action, this);
			}

			@Override
			public void onAccessDenied() {
				folderListener.onFolderSelected(dataManager.getCurrentFolderId());
			}

			@Override
			public boolean onCancelled() {
				folderListener.onFolderSelected(dataManager.getCurrentFolderId());
				return false;
			}
		});
	}

	@Override
	public void onCacheBecameEmpty() {
		// Posting to a Handler created with no looper argument runs the reset on the thread that
		// constructed the adapter.
		handler.post(resetRunnable);
	}

}

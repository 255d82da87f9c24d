/*
 * Wraps a PagedMessagesAdapter in a list that shows one extra loading row after the data and asks
 * the wrapped adapter to load more as rows near the end are bound. getView calls loadMoreIfNeeded
 * for every bound position and returns an inflated loading view for the row just past the data.
 * The observer from createDataSetObserver recomputes, on each change, whether the current folder
 * holds more messages than are shown, and clears lastPosition on invalidation. That check runs
 * through the accessor, retrying on onAccessed and reporting onAccessFailed to the wrapped adapter
 * otherwise.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.my.mail.R;

import ru.pelraro.Log;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.ConnectionUtils;
import ru.pelraro.util.Flurry;

@Log.LogConfig(logLevel = Log.Level.V, logTag = "EndlessRegularAdapter")
public class EndlessRegularAdapter extends LoadMoreAdapter {

	private static final Log LOG = Log.getLog(EndlessRegularAdapter.class);
	/**
	 * Unlike the pager adapter, the trigger below needs an exact match: with 20 rows loaded only
	 * position 10 starts an unforced load.
	 */
	private static final int PAGE_SIZE = 10;
	private final Context context;
	private final CommonDataManager dataManager;
	private final SimpleAccessor accessor;

	/**
	 * Highest position checked so far; -1 forces the next check to load.
	 */
	int lastPosition = -1;

	@Override
	public ListAdapter getSourceAdapter() {
		return getDataAdapter();
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	public Object getItem(int position) {
		// The position equal to the data count is the loading row, which has no item.
		if (position == getDataAdapter().getCount()) {
			return null;
		}
		return super.getItem(position);
	}

	public EndlessRegularAdapter(Context context, BaseAdapter baseAdapter, CommonDataManager dataManager,
			SimpleAccessor accessor) {
		super(baseAdapter);
		this.context = context;
		this.dataManager = dataManager;
		this.accessor = accessor;
		// Availability starts out computed from the folder, so the first bound rows already know
		// whether a loading row should load.
		updateLoadMoreState();
	}

	@Override
	protected void resetLoadMore() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		loadMoreIfNeeded(position);
		if (position == getDataAdapter().getCount()) {
			setLoadingView(createLoadingView(parent));
			// The load-more event is logged only when the loading row follows existing rows, not
			// for an empty list.
			if (position > 0) {
				Flurry.logLoadMoreMails();
			}
			return getLoadingView();
		}
		return getDataAdapter().getView(position, convertView, parent);
	}

	@Override
	protected View createLoadingView(ViewGroup parent) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.additional_loading_layout, parent, false);
		return LoadingViewBinder.bind(view, context, getDataAdapter().isLoadingAllowed(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry turns loading back on and rechecks the last row, which is the loading row
				// itself.
				notifyDataSetChanged();
				setMoreAvailable(true);
				loadMoreIfNeeded(getCount() - 1);
			}
		}, false, false);
	}

	public PagedMessagesAdapter getDataAdapter() {
		return (PagedMessagesAdapter) super.getSourceAdapter();
	}

	private void loadMoreIfNeeded(int position) {
		if (getDataAdapter().isLoadingAllowed() || ConnectionUtils.isConnected(context)) {
			boolean forced = false;
			// When loading was disallowed but a connection exists, it is allowed again; lowering
			// lastPosition by one lets the same position pass the lastPosition < position check,
			// and the load is forced.
			if (!getDataAdapter().isLoadingAllowed()) {
				getDataAdapter().setLoadingAllowed(true);
				lastPosition--;
				forced = true;
			}
			if (lastPosition < 0) {
				forced = true;
			}

			if (lastPosition < position) {
				lastPosition = position;
				// For example, with 20 rows loaded, binding position 10 gives 10 + 10 == 20 and
				// calls loadMore(10).
				if (isMoreAvailable() && (lastPosition + PAGE_SIZE == getDataAdapter().getCount() || forced)) {
					getDataAdapter().loadMore(position);
				}
			}
		}
	}

	@Override
	protected DataSetObserver createDataSetObserver() {
		return new WrappedDataSetObserver() {

			@Override
			public void onInvalidated() {
				// Cleared before the wrapped observer runs, so the rebind after invalidation
				// forces a fresh load check.
				lastPosition = -1;
				super.onInvalidated();
			}

			@Override
			public void onChanged() {
				updateLoadMoreState();
				super.onChanged();
			}

		};
	}

	void updateLoadMoreState() {
		final AccessibilityAction action = new AccessibilityAction() {

			@Override
			public void access(AccessCallBackHolder holder) throws AccessibilityException {
				final MailBoxFolder folder = dataManager.getFolder(holder, dataManager.getCurrentFolderId());
				final int messagesCount = folder != null ? folder.getMessagesCount() : 0;
				final int count = getDataAdapter().getCount();
				// A missing folder is treated as having more to load; otherwise a folder reporting
				// 50 messages with 50 rows shown ends loading.
				setMoreAvailable(messagesCount > count || folder == null);
			}
		};
		final AccessCallBack callBack = new AccessCallBack() {

			@Override
			public void onAccessed() {
				accessor.access(action, this);
			}

			@Override
			public void onAccessDenied() {
				getDataAdapter().onAccessFailed();
			}

			@Override
			public boolean onCancelled() {
				getDataAdapter().onAccessFailed();
				return false;
			}
		};
		accessor.access(action, callBack);

	}

}

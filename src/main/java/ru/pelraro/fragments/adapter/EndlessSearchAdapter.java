/*
 * Wraps a SearchResultsAdapter and pages through server search results, one request per page of
 * limit messages. Binding the footer row sends the next request, starting at the current result
 * count, and shows a loading view. The searching flag lets only one request run at a time; the
 * completion callback clears it, records whether more results may exist, and either hands the
 * command to the search listener or appends the messages itself. A retry click on the loading view
 * sends the same request when the device is connected.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.Log;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.server.SearchMessagesCommand;
import ru.pelraro.mailbox.commands.execution.CommandDispatcher;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.util.ConnectionUtils;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "EndlessSearchAdapter")
public class EndlessSearchAdapter extends LoadMoreAdapter {
	private static final Log LOG = Log.getLog(EndlessSearchAdapter.class);

	private final Context context;
	private final MailboxSearch search;
	/**
	 * Passed to the loading-view binder only; it does not gate requests.
	 */
	private final boolean hasMore;
	private final SimpleAccessor accessor;
	/**
	 * Number of results asked for in each search request.
	 */
	private final int limit;
	private final CommandDispatcher.OnCommandCompleteListener searchCallback;
	private int offset;
	private DataManager dataManager;
	private boolean searching;

	public EndlessSearchAdapter(final Context context, SearchResultsAdapter adapter, MailboxSearch search,
			SimpleAccessor accessor, boolean hasMore, int offset, int limit,
			final MailListFragment.SearchListener listener) {
		super(adapter);
		this.context = context;
		this.search = search;
		this.dataManager = ((MailApplication) context.getApplicationContext()).getDataManager();
		this.accessor = accessor;
		this.hasMore = hasMore;
		this.offset = offset;
		this.limit = limit;

		// Shared by the footer binding and the retry click, so both requests complete the same
		// way.
		searchCallback = new CommandDispatcher.OnCommandCompleteListener() {

			@Override
			public void onCommandComplete(BaseCommand command) {
				searching = false;
				// Paging ends only when a request returns no messages. With a listener set, the
				// listener receives the command and the messages are not added here.
				setMoreAvailable(!((SearchMessagesCommand) command).getMessages().isEmpty());
				if (listener != null) {
					listener.onSearchCompleted(command);
				} else {
					((SearchResultsAdapter) getSourceAdapter()).addResults(((SearchMessagesCommand) command).getMessages());
				}
			}
		};

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the footer row is bound and no search is under way, one is sent with offset set to
		// the current result count.
		if (position == getSourceAdapter().getCount() && isMoreAvailable()) {
			final AccessibilityAction action = new AccessibilityAction() {
				@Override
				public void access(AccessCallBackHolder holder) throws AccessibilityException {
					dataManager.searchMailMessages(holder, search, getSourceAdapter().getCount(), limit, searchCallback);
				}
			};
			AccessCallBack callBack = new AccessCallBack() {

				@Override
				public void onAccessed() {
					accessor.access(action, this);
				}

				@Override
				public void onAccessDenied() {

				}

				@Override
				public boolean onCancelled() {
					return false;
				}
			};
			// The loading view is still returned while a search is running, so repeated binding of
			// the footer sends no extra request.
			if (!searching) {
				searching = true;
				accessor.access(action, callBack);
			}

			// A new loading view is inflated on every bind of the footer row.
			setLoadingView(createLoadingView(parent));
			return getLoadingView();
		}
		return getSourceAdapter().getView(position, convertView, parent);
	}

	@Override
	protected View createLoadingView(ViewGroup parent) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.additional_loading_layout, parent, false);
		// Retry runs only when connected and no search is under way. Like getView, it asks from the
		// current result count.
		return LoadingViewBinder.bind(view, context, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionUtils.isConnected(context) && !searching) {
					searching = true;
					// Refreshing first rebinds the footer while searching is already set, so that
					// bind sends no second request.
					notifyDataSetChanged();
					final AccessibilityAction action = new AccessibilityAction() {
						@Override
						public void access(AccessCallBackHolder holder) throws AccessibilityException {
							dataManager.searchMailMessages(holder, search, getSourceAdapter().getCount(), limit, searchCallback);
						}
					};

					AccessCallBack callBack = new AccessCallBack() {

						@Override
						public void onAccessed() {
							accessor.access(action, this);
						}

						@Override
						public void onAccessDenied() {

						}

						@Override
						public boolean onCancelled() {
							return false;
						}
					};
					accessor.access(action, callBack);
				}
			}
		}, true, hasMore);
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	protected void resetLoadMore() {

	}

	@Override
	public boolean isEmpty() {
		// Counts only real results, so a list holding just the footer row reports empty.
		return getSourceAdapter().getCount() == 0;
	}

	@Override
	public Object getItem(int position) {
		// The footer row at the result count has no item.
		if (position == getSourceAdapter().getCount()) {
			return null;
		}
		return super.getItem(position);
	}

}

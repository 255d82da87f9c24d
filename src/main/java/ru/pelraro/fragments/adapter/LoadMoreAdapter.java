/*
 * Wraps a source list adapter and adds one loading row after the source's rows while more items
 * are available and the subclass enables loading more. It observes the source: changes are passed
 * on, and an invalidated source first resets the subclass's load state. Every position at or past
 * the source's count is the loading row, which is disabled, has id -1 and uses a view type the
 * list does not recycle.
 */
package ru.pelraro.fragments.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/** Adds a loading row after the source's rows while more are available; the subclass gives the views. */
public abstract class LoadMoreAdapter extends BaseAdapter {

    private final ListAdapter sourceAdapter;
    /**
     * Starts true, so a new wrapper shows the loading row as soon as the subclass enables it.
     */
    private boolean moreAvailable = true;
    private View loadingView;

    public LoadMoreAdapter(ListAdapter sourceAdapter) {
        this.sourceAdapter = sourceAdapter;
        // Registered here and never removed in this class, so the source keeps this wrapper
        // reachable for as long as the source lives.
        sourceAdapter.registerDataSetObserver(createDataSetObserver());
    }

    public ListAdapter getSourceAdapter() {
        return sourceAdapter;
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        // Notifies only when the value actually changes, so repeated calls with the same value do
        // not refresh the list.
        if (this.moreAvailable != moreAvailable) {
            this.moreAvailable = moreAvailable;
            notifyDataSetChanged();
        }
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    protected abstract View createLoadingView(ViewGroup parent);

    protected abstract boolean isLoadMoreEnabled();

    /** Called when the source's data became invalid. */
    protected abstract void resetLoadMore();

    protected DataSetObserver createDataSetObserver() {
        return new WrappedDataSetObserver();
    }

    private boolean isLoadingRow(int position) {
        // With 10 source rows, position 10 is the loading row.
        return position >= sourceAdapter.getCount();
    }

    @Override
    public int getCount() {
        // With 10 source rows this gives 11 while more are available and enabled, and 10
        // otherwise.
        return sourceAdapter.getCount() + (isMoreAvailable() && isLoadMoreEnabled() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return sourceAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isLoadingRow(position) ? -1 : sourceAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // IGNORE_ITEM_VIEW_TYPE takes no slot of its own, so the source's count is enough.
        return sourceAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? IGNORE_ITEM_VIEW_TYPE : sourceAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the loading row is never enabled, which makes the list ask isEnabled row
        // by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isLoadingRow(position) && sourceAdapter.isEnabled(position);
    }

    protected class WrappedDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // The subclass resets before the list is told, so the list redraws with the reset
            // state.
            resetLoadMore();
            notifyDataSetInvalidated();
        }
    }
}

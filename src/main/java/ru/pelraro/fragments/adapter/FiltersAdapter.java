/*
 * Backs the filter settings list: each row shows the first sender condition of a filter with a
 * count of the rest, plus the move-to destination folder and, if set, a mark-as-read note.
 * setFilters sorts the given list with Filter.UserComparator before showing it. The edit, delete
 * and info click listeners are shared by all rows; each clickable view is tagged with its row's
 * Filter so a listener can tell which filter was clicked. The listeners are attached only when a
 * row is first inflated, so they must be set before the list is shown.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.mailbox.FilterCondition;
import ru.pelraro.mailbox.content.Filter;

public class FiltersAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<Filter> filters = new ArrayList<Filter>();
	private final Context context;
	private View.OnClickListener editClickListener;
	private View.OnClickListener deleteClickListener;
	private View.OnClickListener infoClickListener;

	public FiltersAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
		// Sorts the caller's list in place and keeps that same list.
		Collections.sort(filters, new Filter.UserComparator());
		notifyDataSetChanged();
	}

	public void setDeleteListener(View.OnClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the filter list is replaced or reordered.
		return position;
	}

	public void setEditListener(View.OnClickListener editClickListener) {
		this.editClickListener = editClickListener;
	}

	public void setInfoListener(View.OnClickListener infoClickListener) {
		this.infoClickListener = infoClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Click listeners are bound only to newly inflated rows; recycled rows keep the listeners
		// they were created with.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filters_settings_list_item, null);
			ViewHolder viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
			convertView.findViewById(R.id.filter_info).setOnClickListener(infoClickListener);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.filterView.setText(getFromText(position));
		String dest = context.getString(R.string.move_to) + " " + filters.get(position).getDestFolderName();
		viewHolder.actionView.setText(dest + (filters.get(position).isRead() ? ", "
				+ context.getString(R.string.mark_as_read) : ""));
		final Filter filter = filters.get(position);
		// Tags are refreshed on every bind so a recycled row points at its current filter.
		convertView.findViewById(R.id.filter_info).setTag(filter);
		viewHolder.editView.setTag(filter);
		viewHolder.deleteView.setTag(filter);
		return convertView;
	}

	private String getFromText(int position) {
		// A filter with no sender conditions shows an empty string.
		String text = "";
		Iterator<FilterCondition> iterator = filters.get(position).getFrom().iterator();
		if (iterator.hasNext()) {
			FilterCondition filterRule = iterator.next();
			// For example, three conditions whose first value is a give "a, +2 " followed by the
			// filters_mass_from string.
			text = filters.get(position).getFrom().size() == 1 ? filterRule.getValue() : filterRule.getValue() + ", +"
					+ (filters.get(position).getFrom().size() - 1) + " " + context.getString(R.string.filters_mass_from);
		}
		return text;
	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.filterView = (TextView) v.findViewById(R.id.filter);
		viewHolder.actionView = (TextView) v.findViewById(R.id.action);
		viewHolder.editView = v.findViewById(R.id.edit);
		viewHolder.editView.setOnClickListener(editClickListener);
		viewHolder.deleteView = v.findViewById(R.id.delete);
		viewHolder.deleteView.setOnClickListener(deleteClickListener);
		return viewHolder;
	}

	private static class ViewHolder {
		TextView filterView;
		TextView actionView;
		View editView;
		View deleteView;
	}
}

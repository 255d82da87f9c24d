// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.ArrayAdapter (not served by any
// registry), written from the callers in this tree over android.widget.BaseAdapter.
package org.holoeverywhere.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.holoeverywhere.LayoutInflater;

/** Adapter over an array; each row shows the item's toString() in android.R.id.text1 (or the root TextView). */
public class ArrayAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int resource;
    private final T[] objects;

    public ArrayAdapter(Context context, int resource, T[] objects) {
        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.length;
    }

    @Override
    public T getItem(int position) {
        return objects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(resource, parent, false);
        View text = view.findViewById(android.R.id.text1);
        TextView textView = (TextView) (text != null ? text : view);
        T item = getItem(position);
        textView.setText(item == null ? "" : item.toString());
        return view;
    }
}

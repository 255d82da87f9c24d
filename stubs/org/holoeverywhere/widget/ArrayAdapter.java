// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.ArrayAdapter, over android.widget.ArrayAdapter.
package org.holoeverywhere.widget;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}

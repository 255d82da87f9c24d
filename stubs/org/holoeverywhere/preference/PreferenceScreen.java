// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceScreen: opens its children in a Dialog.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.internal.widget.ActionBarView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.my.mail.R;

import org.holoeverywhere.app.Dialog;

public class PreferenceScreen extends PreferenceGroup {
    private BaseAdapter rootAdapter;
    private Dialog dialog;

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The rows of this screen's children (a BaseAdapter). */
    public ListAdapter getRootAdapter() {
        if (rootAdapter == null) {
            // The rows are only the direct children, where Android's PreferenceGroupAdapter also
            // flattens nested groups such as categories into rows.
            rootAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return getPreferenceCount();
                }

                @Override
                public Object getItem(int position) {
                    return getPreference(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public boolean areAllItemsEnabled() {
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return getPreference(position).isEnabled();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return getPreference(position).getView(convertView, parent);
                }
            };
        }
        return rootAdapter;
    }

    void notifyRowsChanged() {
        if (rootAdapter != null) {
            rootAdapter.notifyDataSetChanged();
        }
    }

    /** A list of the children that passes taps to them as clicks within this screen. */
    ListView createList() {
        ListView list = new ListView(getContext());
        list.setAdapter(getRootAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPreference(position).performClick(PreferenceScreen.this);
            }
        });
        return list;
    }

    /** The dialog showing this screen, or null while it is not open. */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void onClick() {
        // Opens even with no children or with an intent set, where Android's PreferenceScreen then
        // returns without showing a dialog.
        if (dialog == null) {
            showDialog(null);
        }
    }

    private void showDialog(Bundle state) {
        Context context = getContext();
        final Dialog d = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ActionBarView bar = new ActionBarView(context);
        bar.setId(R.id.action_bar);
        bar.setTitle(title);
        bar.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        onCreateDialogBar(bar);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(createList(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        d.setContentView(content);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog == d) {
                    dialog = null;
                }
                for (int i = 0; i < getPreferenceCount(); i++) {
                    getPreference(i).dispatchDetach();
                }
            }
        });
        dialog = d;
        if (state != null) {
            d.onRestoreInstanceState(state);
        }
        d.show();
    }

    void onCreateDialogBar(ActionBarView bar) {
    }

    @Override
    void dispatchDetach() {
        Dialog d = dialog;
        dialog = null;
        if (d != null) {
            d.dismiss();
        }
        super.dispatchDetach();
    }

    /** The state of the open dialog (a Bundle), so that a restore opens it again. */
    @Override
    protected Parcelable onSaveInstanceState() {
        return dialog != null && dialog.isShowing() ? dialog.onSaveInstanceState() : super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle && dialog == null) {
            showDialog((Bundle) state);
        }
    }
}

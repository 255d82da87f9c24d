// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceScreen: a group listed as one row that,
// when tapped, opens its children in a full-window holo Dialog topped by an ActionBarView (R.id.action_bar).
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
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

    public PreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The rows of this screen's children (a BaseAdapter). */
    public ListAdapter getRootAdapter() {
        if (rootAdapter == null) {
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

    @Override
    public boolean addPreference(Preference preference) {
        super.addPreference(preference);
        notifyRowsChanged();
        return true;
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
        bar.setTitle(getTitle());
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

    /** Lets a subclass add its views to the dialog's action bar. */
    void onCreateDialogBar(ActionBarView bar) {
    }

    @Override
    void dispatchDetach() {
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.dismiss();
        }
        super.dispatchDetach();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }
        SavedState state = new SavedState(superState);
        state.dialogShowing = true;
        state.dialogState = dialog.onSaveInstanceState();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.dialogShowing && dialog == null) {
            showDialog(savedState.dialogState);
        }
    }

    private static class SavedState extends BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        SavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

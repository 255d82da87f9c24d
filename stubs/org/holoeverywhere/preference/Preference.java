// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.Preference: one entry, shown as a list row.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference {

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.id, android.R.attr.title, android.R.attr.key,
            android.R.attr.defaultValue};

    private final Context context;
    private final String key;
    final CharSequence title;
    private CharSequence summary;
    private boolean enabled = true;
    private Object defaultValue;
    Intent intent;
    final int id;
    PreferenceGroup parent;
    private OnPreferenceChangeListener changeListener;

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // Only android:id, title, key and defaultValue are read, so android:summary,
        // android:enabled and the other attributes that Android's Preference takes from XML are
        // ignored.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        id = a.getResourceId(0, View.NO_ID);
        title = a.getText(1);
        key = a.getString(2);
        if (a.hasValue(3)) {
            defaultValue = onGetDefaultValue(a, 3);
        }
        a.recycle();
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public OnPreferenceChangeListener getOnPreferenceChangeListener() {
        return changeListener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    protected boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    /** Now in a group: restore the stored value, or start from the default. */
    void onAttached() {
        if (key != null && getSharedPreferences().contains(key)) {
            onSetInitialValue(true, null);
        } else if (defaultValue != null) {
            onSetInitialValue(false, defaultValue);
        }
    }

    protected long getPersistedLong(long defaultReturnValue) {
        return getSharedPreferences().getLong(key, defaultReturnValue);
    }

    protected void persistLong(long value) {
        if (key != null) {
            getSharedPreferences().edit().putLong(key, value).apply();
        }
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return getSharedPreferences().getBoolean(key, defaultReturnValue);
    }

    protected void persistBoolean(boolean value) {
        if (key != null) {
            getSharedPreferences().edit().putBoolean(key, value).apply();
        }
    }

    protected void onClick() {
    }

    /** A row of {@code screen} was tapped: the preference acts, then the activity is told. */
    void performClick(PreferenceScreen screen) {
        if (enabled) {
            // Here the intent is started before the activity is told, and onPreferenceTreeClick's
            // result is ignored; Android's Preference asks the tree-click listener first and
            // starts the intent only when that returns false.
            onClick();
            if (intent != null) {
                context.startActivity(intent);
            }
            ((PreferenceActivity) context).onPreferenceTreeClick(screen, this);
        }
    }

    /** Called when the screen showing this preference (its dialog or the activity) goes away. */
    protected void onDetach() {
    }

    protected Parcelable onSaveInstanceState() {
        return AbsSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
    }

    void dispatchSaveInstanceState(Bundle container) {
        if (key != null) {
            Parcelable state = onSaveInstanceState();
            if (state != null && state != AbsSavedState.EMPTY_STATE) {
                container.putParcelable(key, state);
            }
        }
    }

    void dispatchRestoreInstanceState(Bundle container) {
        if (key != null) {
            Parcelable state = container.getParcelable(key);
            if (state != null) {
                onRestoreInstanceState(state);
            }
        }
    }

    void dispatchDetach() {
        onDetach();
    }

    /** Refreshes the list this preference is shown in. */
    protected void notifyChanged() {
        PreferenceGroup g = parent;
        while (g != null && !(g instanceof PreferenceScreen)) {
            g = g.parent;
        }
        if (g != null) {
            ((PreferenceScreen) g).notifyRowsChanged();
        }
    }

    /** The list row: title, summary (hidden when empty) and the widget of the checkbox/switch kinds. */
    public View getView(View convertView, ViewGroup parent) {
        LinearLayout row = convertView != null && convertView.getTag() == getClass()
                ? (LinearLayout) convertView : createRow();
        TextView summaryView = (TextView) row.findViewById(android.R.id.summary);
        ((TextView) row.findViewById(android.R.id.title)).setText(title);
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        row.setAlpha(enabled ? 1f : 0.5f);
        if (row.getChildCount() > 1) {
            View widget = row.getChildAt(1);
            widget.setEnabled(enabled);
            onBindWidget(widget);
        }
        return row;
    }

    private LinearLayout createRow() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density + 0.5f);
        LinearLayout row = new LinearLayout(context);
        row.setTag(getClass());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (56 * density + 0.5f));
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TextView summaryView = new TextView(context);
        summaryView.setId(android.R.id.summary);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(titleView);
        texts.addView(summaryView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        View widget = onCreateWidget();
        if (widget != null) {
            widget.setFocusable(false);
            row.addView(widget);
        }
        return row;
    }

    /** The widget at the end of the row, or null for none. */
    View onCreateWidget() {
        return null;
    }

    void onBindWidget(View widget) {
    }
}

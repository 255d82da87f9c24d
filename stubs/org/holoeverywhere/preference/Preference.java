// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.Preference: one entry of a preference screen,
// persisted in the default SharedPreferences and shown as a list row (title, summary, optional widget).
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.ContextWrapper;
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

    /** Saved state of a preference, like android.view.AbsSavedState. */
    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.enabled, android.R.attr.id, android.R.attr.title,
            android.R.attr.key, android.R.attr.summary, android.R.attr.defaultValue};
    private static final int A_ENABLED = 0, A_ID = 1, A_TITLE = 2, A_KEY = 3, A_SUMMARY = 4, A_DEFAULT = 5;

    private final Context context;
    private String key;
    private CharSequence title;
    private CharSequence summary;
    private boolean enabled = true;
    private Object defaultValue;
    Intent intent;
    int id = View.NO_ID;
    PreferenceGroup parent;
    private OnPreferenceChangeListener changeListener;

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        enabled = a.getBoolean(A_ENABLED, true);
        id = a.getResourceId(A_ID, View.NO_ID);
        title = a.getText(A_TITLE);
        key = a.getString(A_KEY);
        summary = a.getText(A_SUMMARY);
        if (a.hasValue(A_DEFAULT)) {
            defaultValue = onGetDefaultValue(a, A_DEFAULT);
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

    CharSequence getTitle() {
        return title;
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

    /** True when there is no listener or the listener accepts the new value. */
    protected boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    /** Reads the android:defaultValue attribute; subclasses give it their value type. */
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    /** Called once the preference is in a group: restore the stored value, or start from the default. */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    void onAttached() {
        if (key == null || !getSharedPreferences().contains(key)) {
            if (defaultValue != null) {
                onSetInitialValue(false, defaultValue);
            }
        } else {
            onSetInitialValue(true, null);
        }
    }

    protected long getPersistedLong(long defaultReturnValue) {
        return key == null ? defaultReturnValue : getSharedPreferences().getLong(key, defaultReturnValue);
    }

    protected boolean persistLong(long value) {
        if (key == null) {
            return false;
        }
        getSharedPreferences().edit().putLong(key, value).apply();
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return key == null ? defaultReturnValue : getSharedPreferences().getBoolean(key, defaultReturnValue);
    }

    protected boolean persistBoolean(boolean value) {
        if (key == null) {
            return false;
        }
        getSharedPreferences().edit().putBoolean(key, value).apply();
        return true;
    }

    protected void onClick() {
    }

    /** A row was tapped in the list of {@code screen}: the preference acts, then the activity is told. */
    void performClick(PreferenceScreen screen) {
        if (!enabled) {
            return;
        }
        onClick();
        if (intent != null) {
            context.startActivity(intent);
        }
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof PreferenceActivity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof PreferenceActivity) {
            ((PreferenceActivity) c).onPreferenceTreeClick(screen, this);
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

    /** The list row: title, summary (hidden when empty) and the widget of checkbox/switch kinds. */
    public View getView(View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView != null && convertView.getTag() == getClass()) {
            row = (LinearLayout) convertView;
        } else {
            row = createRow();
        }
        TextView titleView = (TextView) row.findViewById(android.R.id.title);
        TextView summaryView = (TextView) row.findViewById(android.R.id.summary);
        titleView.setText(title);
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
        int pad = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setTag(getClass());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(56));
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

    int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The widget at the end of the row, or null for none. */
    View onCreateWidget() {
        return null;
    }

    void onBindWidget(View widget) {
    }
}

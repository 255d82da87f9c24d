// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.CheckBoxPreference: a boolean toggled by its row.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxPreference extends Preference {
    private boolean checked;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Persists and notifies even when the value is unchanged, unlike Android's
        // CheckBoxPreference, which then does nothing.
        this.checked = checked;
        persistBoolean(checked);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        if (callChangeListener(!checked)) {
            setChecked(!checked);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    View onCreateWidget() {
        CheckBox box = new CheckBox(getContext());
        box.setId(android.R.id.checkbox);
        box.setClickable(false);
        return box;
    }

    @Override
    void onBindWidget(View widget) {
        ((CheckBox) widget).setChecked(checked);
    }
}

package ru.pelraro.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.preference.SwitchScreenPreference;

/** A switch screen whose entries are active only while its switch is on. */
public class CustomSwitchScreenPreference extends SwitchScreenPreference {

    public CustomSwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleChecked() {
        setChecked(!isChecked());
    }

    public void onSwitchChanged(boolean checked) {
        for (int i = 0; i < getPreferenceCount(); i++) {
            getPreference(i).setEnabled(checked);
        }
    }
}

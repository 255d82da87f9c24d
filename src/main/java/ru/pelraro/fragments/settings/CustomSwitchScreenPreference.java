package ru.pelraro.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.preference.PreferenceGroup;
import org.holoeverywhere.preference.SwitchScreenPreference;

/**
 * A switch screen whose own entries are active only while its switch is on.
 */
public class CustomSwitchScreenPreference extends SwitchScreenPreference {

    public CustomSwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleChecked() {
        setChecked(!isChecked());
    }

    /** Enables or disables the entries of this screen after the switch changed. */
    public void onSwitchChanged(boolean checked) {
        setChildrenEnabled(this, checked);
    }

    private static void setChildrenEnabled(PreferenceGroup group, boolean enabled) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            group.getPreference(i).setEnabled(enabled);
        }
    }
}

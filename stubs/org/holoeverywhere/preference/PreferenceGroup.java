// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceGroup: a preference holding others.
package org.holoeverywhere.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroup extends Preference {
    private final List<Preference> children = new ArrayList<Preference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPreferenceCount() {
        return children.size();
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    void addPreference(Preference preference) {
        // A preference already in the list is added a second time, where Android's PreferenceGroup
        // returns without adding a duplicate.
        children.add(preference);
        preference.parent = this;
        preference.onAttached();
    }

    /** Searches this group and its descendants for the key. */
    public Preference findPreference(CharSequence key) {
        if (TextUtils.equals(getKey(), key)) {
            return this;
        }
        for (Preference p : children) {
            Preference found = p instanceof PreferenceGroup
                    ? ((PreferenceGroup) p).findPreference(key)
                    : TextUtils.equals(p.getKey(), key) ? p : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Searches this group and its descendants for the android:id. */
    public Preference findPreference(int id) {
        if (this.id == id) {
            return this;
        }
        for (Preference p : children) {
            Preference found = p instanceof PreferenceGroup
                    ? ((PreferenceGroup) p).findPreference(id) : p.id == id ? p : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    void dispatchSaveInstanceState(Bundle container) {
        super.dispatchSaveInstanceState(container);
        for (Preference p : children) {
            p.dispatchSaveInstanceState(container);
        }
    }

    @Override
    void dispatchRestoreInstanceState(Bundle container) {
        super.dispatchRestoreInstanceState(container);
        for (Preference p : children) {
            p.dispatchRestoreInstanceState(container);
        }
    }

    @Override
    void dispatchDetach() {
        super.dispatchDetach();
        for (Preference p : children) {
            p.dispatchDetach();
        }
    }
}

/*
 * Adds no behaviour; it inherits everything from CustomSwitchScreenPreference and passes the
 * inflation constructor through.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

public class FoldersSwitchScreenPreference extends CustomSwitchScreenPreference {

    public FoldersSwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

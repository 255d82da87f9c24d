package ru.pelraro.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch screen of push filtration by folders (key "push_filtration_folder_screen").
 */
public class FoldersSwitchScreenPreference extends CustomSwitchScreenPreference {

    public FoldersSwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

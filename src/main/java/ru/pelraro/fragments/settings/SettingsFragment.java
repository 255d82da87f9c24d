/*
 * Declares a fragment type that adds nothing to the base Fragment.
 */
package ru.pelraro.fragments.settings;

import org.holoeverywhere.app.Fragment;

public class SettingsFragment extends Fragment {
}

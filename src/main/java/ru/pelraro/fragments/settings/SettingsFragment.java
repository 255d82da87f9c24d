package ru.pelraro.fragments.settings;

import org.holoeverywhere.app.Fragment;

/**
 * Base fragment of the settings screens (its class names their logger).
 */
public class SettingsFragment extends Fragment {
}

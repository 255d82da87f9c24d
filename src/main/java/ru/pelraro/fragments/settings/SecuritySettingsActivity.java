package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.view.Window;

import ru.pelraro.ui.BaseMailActivity;

/**
 * Holds the security settings (ending the sessions of an account).
 */
public class SecuritySettingsActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment brings its own top bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, new SecuritySettingsFragment());
        }
    }
}

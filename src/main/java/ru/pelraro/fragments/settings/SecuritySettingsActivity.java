/*
 * Shows SecuritySettingsFragment as the whole content of a window with no title bar.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.view.Window;

import ru.pelraro.ui.BaseMailActivity;

public class SecuritySettingsActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment brings its own top bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it only
        // without saved state avoids a second copy.
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, new SecuritySettingsFragment());
        }
    }
}

/*
 * Shows the app's preference screens for push notifications, their filtration, privacy and time
 * border, and address-book sync, and keeps each screen's summary text in step with the stored
 * values. onCreate loads the XML, lays an overlay drawable over the content and sets up
 * home-as-up. Nested PreferenceScreens get the same setup for their dialogs when opened or
 * restored. Between onResume and onPause the activity listens to shared preference changes and
 * refreshes only the summaries of the changed group; the address-book key instead starts
 * SystemContactsManagerService. onPushModeSelected applies, restores or, on failure, flips back
 * the push switches according to the reported mode.
 */
package ru.pelraro.fragments.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.internal.widget.ActionBarView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.my.mail.R;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceGroup;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.PreferenceScreen;
import org.holoeverywhere.preference.SwitchScreenPreference;
import org.holoeverywhere.widget.Switch;

import ru.pelraro.MailApplication;
import ru.pelraro.syncadapter.SystemContactsManagerService;

public class SettingsActivity extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressLint("NewApi")
	@Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be loaded from XML before initPreferences and any findPreference lookup
		// run.
		addPreferencesFromResource(R.xml.preference);
		initPreferences();
		// The overlay applies only if the content view is a FrameLayout.
		applyOverlay(this,
				findViewById(android.R.id.content));

		// Honeycomb and later with a native action bar use that bar; otherwise the support action
		// bar is configured.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			// home-as-up together with the title
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The activity listens only while resumed; updateAllSummaries right after registering
        // picks up changes made while paused.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateAllSummaries();
        ((MailApplication)getApplication()).getLifecycleHandler().onActivityResumed(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen customPreferenceScreen, Preference preference) {
        // The super call runs first, and a nested screen's dialog is set up after it; false is
        // returned in every case.
        super.onPreferenceTreeClick(customPreferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            setupDialog(((PreferenceScreen) preference).getDialog());
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restored nested screen dialogs need the overlay and home-as-up again, so the whole tree
        // is walked from the root.
        restoreDialogs(getPreferenceScreen());
    }

    /**
     * A PreferenceScreen is also a PreferenceGroup, so for a screen both branches run: its own
     * dialog is set up, then each child is visited depth-first.
     */
    public void restoreDialogs(Preference preference) {
        if(preference instanceof PreferenceScreen) {
            setupDialog(((PreferenceScreen) preference).getDialog());
        }
        if(preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            int n = group.getPreferenceCount();
            for(int i=0; i<n; i++) {
                restoreDialogs(group.getPreference(i));
            }
        }
    }

    public void setupDialog(Dialog dialog) {
        if(dialog !=null) {
            // This is the same choice as in onCreate, but made on the dialog's own action bar; if
            // neither bar is found, only the overlay is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && dialog.getActionBar() != null) {
                dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                ActionBarView actionBar = (ActionBarView) dialog.findViewById(R.id.action_bar);
                if (actionBar != null) {
                    // home-as-up together with the title
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                }
            }
            applyOverlay(this, dialog.getWindow().findViewById(android.R.id.content));
        }
    }

    /**
     * Views other than FrameLayout are left untouched.
     */
    public static void applyOverlay(Context context, View contentView) {
        if(contentView instanceof FrameLayout) {
            ((FrameLayout) contentView).setForeground(context.getResources().getDrawable(R.drawable.preference_overlay));
        }

    }

    private void updateAllSummaries() {
        updatePushSummary();
        updateFiltrationSummaries();
        updatePrivacySummary();
        updateBorderSummary();
        // A push change that has not been sent yet is applied again to the push screen.
        if (hasUnsentPushChange()) {
            applyPushMode(findPreference("push"));
        }
    }
	
	@Override
	protected void onPause() {
        super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        ((MailApplication)getApplication()).getLifecycleHandler().onActivityPaused(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		((MailApplication)getApplication()).getLifecycleHandler().onActivityStopped();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Filtration uses contains, so any key holding that text, such as
        // push_filtration_social_screen, refreshes the filtration summaries. Other keys must match
        // exactly, the first matching branch wins and unlisted keys are ignored.
        if (key.contains("push_filtration")) {
            updateFiltrationSummaries();
        } else if (key.equals("push_privacy_sender") || key.equals("push_privacy_subject")) {
            updatePrivacySummary();
        } else if (key.equals("push_border_all_time") || key.equals("push_border_from") || key.equals("push_border_to")) {
            updateBorderSummary();
        } else if(key.equals("addressbook_sync")){
            updateContactsSync(sharedPreferences);
        } else if (key.equals("push")) {
            updatePushSummary();
        }
    }

    private void updateContactsSync(SharedPreferences sharedPreferences) {
        // An unset key falls back to the resource default, and the result picks the enable or
        // disable merge action sent to the service.
        boolean enable = sharedPreferences.getBoolean("addressbook_sync", getResources().getBoolean(R.bool.prefs_addressbook_sync));
        final String action = enable ? "enable_merge_local_contacts" : "disable_merge_local_contacts";
        startService(new Intent(this, SystemContactsManagerService.class).setAction(action));
    }

    private void updatePushSummary() {
        final PreferenceScreen push = (PreferenceScreen)findPreference("push");
        // Push counts as on when the key is unset.
        final boolean value = getPreferenceScreen().getSharedPreferences().getBoolean("push", true);
        push.setSummary(getSwitchSummary(value, this));
    }

    private void updateFiltrationSummaries() {
        // The three filtration switches default to off.
        final boolean folders = getPreferenceScreen().getSharedPreferences().getBoolean("push_filtration_folder_screen", false);
        final boolean social = getPreferenceScreen().getSharedPreferences().getBoolean("push_filtration_social_screen", false);
        final boolean coupons = getPreferenceScreen().getSharedPreferences().getBoolean("push_filtration_coupon_screen", false);

        final PreferenceScreen filtration = (PreferenceScreen)getPreferenceScreen().findPreference(R.id.push_filtration_screen);
        final FoldersSwitchScreenPreference foldersPref = (FoldersSwitchScreenPreference)findPreference("push_filtration_folder_screen");
        final SwitchScreenPreference socialPref = (SwitchScreenPreference)findPreference("push_filtration_social_screen");
        final SwitchScreenPreference couponsPref = (SwitchScreenPreference)findPreference("push_filtration_coupon_screen");

        foldersPref.setSummary(getSwitchSummary(folders, this));
        socialPref.setSummary(getSwitchSummary(social, this));
        couponsPref.setSummary(getSwitchSummary(coupons, this));
        // The parent filtration summary shows on when any child is on; for example, social true
        // with folders and coupons false gives the on summary.
        filtration.setSummary(getSwitchSummary(social || coupons || folders, this));
        // Without a stored social networks and services list, the social and coupon switches are
        // disabled; the folder switch is not touched, and nothing here enables them again.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getJSONObject("push_social_networks_and_services_id", null) == null) {
            socialPref.setEnabled(false);
            couponsPref.setEnabled(false);
        }
    }

    /**
     * Sets the privacy summary from both privacy flags, then notifies the push screen's root
     * adapter so its nested list redraws.
     */
    private void updatePrivacySummary() {
        final PreferenceScreen push = (PreferenceScreen)findPreference("push");
        final PreferenceScreen privacy = (PreferenceScreen)findPreference("push_privacy_screen");
        final boolean value = isPrivacyFilterOn(getPreferenceScreen().getSharedPreferences());
        privacy.setSummary(getSwitchSummary(value, this));
        ((BaseAdapter) push.getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * True if either the sender or the subject privacy flag is set; both default to off when
     * unset.
     */
    public static boolean isPrivacyFilterOn(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("push_privacy_sender", false) || sharedPreferences.getBoolean("push_privacy_subject", false);
    }

    /**
     * Works like the privacy update, but for the time border summary.
     */
    private void updateBorderSummary() {
        final PreferenceScreen push = (PreferenceScreen)findPreference("push");
        final PreferenceScreen border = (PreferenceScreen)findPreference("push_border_screen");
        border.setSummary(getBorderSummary(getPreferenceScreen().getSharedPreferences(), this));
        ((BaseAdapter) push.getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * The mode reported here picks the action: SENDING applies the pending state to the push
     * switch and the three filtration switches, SAVED restores all four, and any other mode is
     * ignored.
     */
    @Override
    public void onPushModeSelected(int mode, Bundle data) {
        SwitchScreenPreference pushPref = (SwitchScreenPreference)findPreference("push");
        SwitchScreenPreference folderPref = (SwitchScreenPreference)findPreference("push_filtration_folder_screen");
        SwitchScreenPreference socialPref = (SwitchScreenPreference)findPreference("push_filtration_social_screen");
        SwitchScreenPreference couponsPref = (SwitchScreenPreference)findPreference("push_filtration_coupon_screen");
        // PUSH_MODE_FAILED restores like PUSH_MODE_SAVED, then reads the listener before reattaching, so
        // setupPushListeners hands the captured listener to the filtration screens.
        switch (mode) {
            case PUSH_MODE_SENDING:
                applyPushMode(pushPref);
                applyPushMode(folderPref);
                applyPushMode(socialPref);
                applyPushMode(couponsPref);
                break;
            case PUSH_MODE_SAVED:
                restorePushMode(pushPref);
                restorePushMode(folderPref);
                restorePushMode(socialPref);
                restorePushMode(couponsPref);
                break;
            case PUSH_MODE_FAILED:
                restorePushMode(pushPref);
                restorePushMode(folderPref);
                restorePushMode(socialPref);
                restorePushMode(couponsPref);
                captureChangeListener();
                finishPushModeSelection();
                // Flips the switch of the last changed screen and refreshes its summaries before
                // the listeners are reattached.
                refreshLastModifiedScreen();
                setupPushListeners();
                break;
        }
    }

    /**
     * Keeps the listener when the stored last-modified key is missing or names no preference.
     */
    private void captureChangeListener() {
        // Reads the key from the default shared preferences and takes that preference's own change
        // listener.
        String key = getDefaultSharedPreferences().getString("push_settings_last_modified_screen", null);
        if (key != null && findPreference(key) != null) {
            changeListener = findPreference(key).getOnPreferenceChangeListener();
        }
    }

    /**
     * Only the push key and the three filtration keys are handled; a null key, an unknown key or a
     * key with no preference does nothing.
     */
    private void refreshLastModifiedScreen() {
        String key = getDefaultSharedPreferences().getString("push_settings_last_modified_screen", null);
        if (key != null && findPreference(key) != null) {
            Preference preference = findPreference(key);
            // Push refreshes only its own summary, while the filtration screens refresh the
            // filtration group.
            if (key.equals("push")) {
                toggleSwitchScreen((SwitchScreenPreference) preference);
                updatePushSummary();
            } else if (key.equals("push_filtration_social_screen")) {
                toggleSwitchScreen((SwitchScreenPreference) preference);
                updateFiltrationSummaries();
            } else if (key.equals("push_filtration_coupon_screen")) {
                toggleSwitchScreen((SwitchScreenPreference) preference);
                updateFiltrationSummaries();
            } else if (key.equals("push_filtration_folder_screen")) {
                toggleSwitchScreen((SwitchScreenPreference) preference);
                updateFiltrationSummaries();
            }
        }
    }

    private void setupPushListeners() {
        attachPushListener();
        attachFiltrationListeners();
    }

    /**
     * All three filtration screens get the same changeListener.
     */
    private void attachFiltrationListeners() {
        Preference folderPref = findPreference("push_filtration_folder_screen");
        Preference socialPref = findPreference("push_filtration_social_screen");
        Preference couponsPref = findPreference("push_filtration_coupon_screen");

        folderPref.setOnPreferenceChangeListener(changeListener);
        socialPref.setOnPreferenceChangeListener(changeListener);
        couponsPref.setOnPreferenceChangeListener(changeListener);
    }

    private void toggleCheckBox(CheckBoxPreference pref) {
        pref.setChecked(!pref.isChecked());
    }

    /**
     * Filtration screens must be CustomSwitchScreenPreference and flip through toggleChecked,
     * while push flips through setChecked. If the screen's dialog exists, a custom screen is told
     * of the change and the dialog's switch widget is set to the new state. A null preference is
     * ignored.
     */
    private void toggleSwitchScreen(SwitchScreenPreference preference) {
        if (preference != null) {
            CustomSwitchScreenPreference switchScreenPreference = null;
            if (!preference.getKey().equals("push")) {
                switchScreenPreference = (CustomSwitchScreenPreference) preference;
                switchScreenPreference.toggleChecked();
            } else {
                preference.setChecked(!preference.isChecked());
            }
            Dialog dialog = preference.getDialog();
            if (dialog != null) {
                View switchWidget;
                if (switchScreenPreference != null) {
                    switchScreenPreference.onSwitchChanged(switchScreenPreference.isChecked());
                }
                switchWidget = dialog.findViewById(R.id.switchWidget);
                if (switchWidget != null) {
                    ((Switch) switchWidget).setChecked(preference.isChecked());
                }
            }
        }
    }
}

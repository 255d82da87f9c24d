/*
 * Uploads the push-notification settings and reports progress to the subclass through
 * onPushModeSelected. The change listener records which switch changed and marks a change pending
 * in default shared preferences. It then posts applyPushMode, which disables that switch and,
 * unless an upload is already in flight, has getPushSettings read every push key into a JSON
 * object for the data manager. settled clears both the in-flight flag and the pending mark. It
 * runs directly on success, and on failure only when the subclass calls finishPushModeSelection.
 * getBorderSummary and formatTime turn the stored quiet hours into display text.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.my.mail.R;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceActivity;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SwitchScreenPreference;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;

/**
 * Sends the push settings to the server whenever a push switch changes, calling
 * onPushModeSelected(PUSH_MODE_SENDING), then PUSH_MODE_SAVED or PUSH_MODE_FAILED (the subclass
 * then puts the last changed switch back).
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    /**
     * Values for the mode argument of onPushModeSelected: SENDING before each upload, then SAVED
     * or FAILED from the command callback.
     */
    protected static final int PUSH_MODE_SENDING = 111;
    protected static final int PUSH_MODE_SAVED = 122;
    protected static final int PUSH_MODE_FAILED = 133;

    /**
     * Index 0 is the master switch. getPushSettings defaults it to true and the rest to false, and
     * loops start at 1 because attachPushListener and the explicit "push" put handle it.
     */
    private static final String[] PUSH_SWITCHES = {"push", "push_filtration_folder_screen",
            "push_filtration_social_screen", "push_filtration_coupon_screen"};
    private static final String[] PUSH_FLAGS = {"push_privacy_sender", "push_privacy_subject"};
    /**
     * The key of the most recently changed preference is stored under this name.
     */
    private static final String LAST_MODIFIED_KEY = "push_settings_last_modified_screen";
    /** Set while a change has not been saved on the server. */
    private static final String PENDING_KEY = "push_settings_pending";
    /**
     * The 23:00 to 07:00 defaults are packed by TimePreference. Both getPushSettings and
     * getBorderSummary use them, so the summary matches what is sent when nothing is stored.
     */
    private static final long DEFAULT_FROM = TimePreference.packTime(23, 0);
    private static final long DEFAULT_TO = TimePreference.packTime(7, 0);

    /**
     * Lives only in this instance, while the pending mark is kept in shared preferences.
     */
    private boolean sending;
    /**
     * Keys that applyPushMode turned off, so restorePushMode re-enables only those and never a
     * preference disabled for another reason.
     */
    private final Set<String> disabledWhileSending = new HashSet<String>();

    protected Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            // commit writes synchronously, so the pending mark is stored before any upload starts.
            getDefaultSharedPreferences().edit().putString(LAST_MODIFIED_KEY, preference.getKey())
                    .putBoolean(PENDING_KEY, true).commit();
            // Sent once the switch has stored its new value.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    applyPushMode(preference);
                }
            });
            // Returning true lets the preference store its new value, which the posted
            // applyPushMode then reads back through getPushSettings.
            return true;
        }
    };

    /**
     * Every call here passes null for data.
     */
    public abstract void onPushModeSelected(int mode, Bundle data);

    /**
     * The preferences must already be loaded, since findPreference returns null for a missing key
     * and the listener call would then throw.
     */
    protected void initPreferences() {
        attachPushListener();
        for (int i = 1; i < PUSH_SWITCHES.length; i++) {
            findPreference(PUSH_SWITCHES[i]).setOnPreferenceChangeListener(changeListener);
        }
    }

    protected void attachPushListener() {
        findPreference("push").setOnPreferenceChangeListener(changeListener);
    }

    /**
     * A new instance starts with sending false but sees the stored pending mark. This is true when
     * a change was marked but never settled, and false while an upload runs or after a failure not
     * yet finished.
     */
    protected boolean hasUnsentPushChange() {
        return !sending && getDefaultSharedPreferences().getBoolean(PENDING_KEY, false);
    }

    /** Keeps the preference disabled while the settings are sent, and sends them if not under way. */
    protected void applyPushMode(Preference preference) {
        // Only a preference that is currently enabled is disabled and remembered.
        if (preference.isEnabled()) {
            preference.setEnabled(false);
            disabledWhileSending.add(preference.getKey());
        }
        // At most one upload runs at a time; sending is set in sendPushSettings and cleared only
        // by settled.
        if (!sending) {
            sendPushSettings();
        }
    }

    /** Enables again a switch that applyPushMode disabled. */
    protected void restorePushMode(SwitchScreenPreference preference) {
        if (disabledWhileSending.remove(preference.getKey())) {
            preference.setEnabled(true);
        }
    }

    /** Ends a failed sending; the switches lose their listener so that putting one back sends nothing. */
    protected void finishPushModeSelection() {
        // Clears the pending mark, so hasUnsentPushChange then returns false.
        settled();
        for (String key : PUSH_SWITCHES) {
            findPreference(key).setOnPreferenceChangeListener(null);
        }
    }

    private void sendPushSettings() {
        // Set before the upload starts, so a change posted meanwhile only disables its switch and
        // starts no second upload.
        sending = true;
        onPushModeSelected(PUSH_MODE_SENDING, null);
        ((MailApplication) getApplication()).getDataManager().updatePushSettings(getPushSettings(getDefaultSharedPreferences()),
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        // The callback casts the command to ServerRequest. A cancelled command
                        // counts as a failure even if its status is OK.
                        if (!command.isCancelled() && ((ServerRequest) command).getStatus() == ServerRequest.Status.OK) {
                            settled();
                            onPushModeSelected(PUSH_MODE_SAVED, null);
                        } else {
                            // settled is not called here, so sending stays true and the pending
                            // mark stays set until finishPushModeSelection runs.
                            onPushModeSelected(PUSH_MODE_FAILED, null);
                        }
                    }
                });
    }

    private void settled() {
        sending = false;
        getDefaultSharedPreferences().edit().putBoolean(PENDING_KEY, false).commit();
    }

    /**
     * Reads stored values, not the preference objects, which is why the listener posts
     * applyPushMode instead of sending at once.
     */
    private static JSONObject getPushSettings(SharedPreferences prefs) {
        JSONObject settings = new JSONObject();
        try {
            settings.put("push", prefs.getBoolean("push", true));
            for (int i = 1; i < PUSH_SWITCHES.length; i++) {
                settings.put(PUSH_SWITCHES[i], prefs.getBoolean(PUSH_SWITCHES[i], false));
            }
            for (String key : PUSH_FLAGS) {
                settings.put(key, prefs.getBoolean(key, false));
            }
            settings.put("push_border_all_time", prefs.getBoolean("push_border_all_time", true));
            settings.put("push_border_from", prefs.getLong("push_border_from", DEFAULT_FROM));
            settings.put("push_border_to", prefs.getLong("push_border_to", DEFAULT_TO));
        } catch (JSONException e) {
            // All values are booleans and longs under fixed keys, so a JSONException is wrapped as
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
        return settings;
    }

    public static CharSequence getSwitchSummary(boolean on, Context context) {
        return context.getString(on ? R.string.settings_on : R.string.settings_off);
    }

    /** "At any time", or the quiet hours ("From 23:00 to 07:00"). */
    public static CharSequence getBorderSummary(SharedPreferences prefs, Context context) {
        // Defaults to true, so with nothing stored the all-time text is shown.
        if (prefs.getBoolean("push_border_all_time", true)) {
            return context.getString(R.string.settings_border_all_time);
        }
        return context.getString(R.string.settings_border_hours, formatTime(prefs.getLong("push_border_from", DEFAULT_FROM)),
                formatTime(prefs.getLong("push_border_to", DEFAULT_TO)));
    }

    /**
     * Both fields are zero-padded: hour 7 and minute 5 give "07:05".
     */
    private static String formatTime(long packed) {
        return String.format("%02d:%02d", TimePreference.unpackHour(packed), TimePreference.unpackMinute(packed));
    }

    /** For analytics. */
    public static String getSettingsState(Context context) {
        // Only the master switch is reported, and it counts as on when never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push", true) ? "push_on" : "push_off";
    }
}

/*
 * Started service that records the contact-merge switch in default shared preferences from the
 * start intent's action, then stops at once.
 */
package ru.pelraro.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

/** Keeps whether mail contacts merge with the address book; the host's contacts provider merges. */
public class SystemContactsManagerService extends Service {

    public static final String PREF_MERGE_LOCAL_CONTACTS = "merge_local_contacts";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // Only the two known actions write the flag; any other action or a null intent changes
            // nothing.
            boolean enable = "enable_merge_local_contacts".equals(intent.getAction());
            if (enable || "disable_merge_local_contacts".equals(intent.getAction())) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(PREF_MERGE_LOCAL_CONTACTS, enable).commit();
            }
        }
        // stopSelf(startId) stops only if no newer start arrived; START_NOT_STICKY means no
        // restart after the process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package ru.pelraro;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import mailserver.MailServer;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;

/**
 * Sets the device up as a phone that holds the account, and waits for the app's commands.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void prepareDevice(MailServer server, String login, String password) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ServerRequest.PREF_SERVER_URL, server.baseUrl()).commit();
        AccountManager.get(context).addAccountExplicitly(
                new Account(login, DefaultDataManagerImpl.ACCOUNT_TYPE), password, null);
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition.
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}

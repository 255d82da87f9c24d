/*
 * Helpers shared by the server tests and the start runner. prepareDevice points the app's server
 * URL preference at the given server and adds the account to AccountManager. post sends
 * URL-encoded form fields and parses the JSON reply. idleUntil pumps the main looper until a
 * condition holds or time runs out.
 */
package ru.pelraro;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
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
        // commit writes the preference synchronously, so the URL is stored before the app is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ServerRequest.PREF_SERVER_URL, server.baseUrl()).commit();
        // Uses the data manager's account type constant, so the app's lookups by that type find
        // this account.
        AccountManager.get(context).addAccountExplicitly(
                new Account(login, DefaultDataManagerImpl.ACCOUNT_TYPE), password, null);
    }

    /**
     * Posts form fields (name, value, …) to the server and returns its reply {"status", "body"}.
     */
    public static JSONObject post(MailServer server, String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes next() return the whole reply as one token.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.next());
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition.
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each pass runs the tasks queued on the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The deadline is checked after an idle pass, so even a zero timeout idles once and
            // checks the condition once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}

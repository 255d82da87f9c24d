/*
 * Tests the mailbox layer by calling the application's CommonDataManager directly, plus one test
 * that starts the launcher activity, all against a MailServer built from the sample JSON with one
 * account prepared on the device. The await helper hands a CommandListener to a Submit action,
 * polls for up to 5000 ms until the listener is called, and returns the finished Command, whose
 * status and content the tests check. Each test gets a fresh server in setUp, stopped in tearDown.
 */
package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestSupport;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailMessageRequest;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;

/**
 * The mailbox through the app's own classes against the mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {

    private MailServer server;
    private CommonDataManager dataManager;

    @Before
    public void setUp() {
        server = new MailServer(new File("stubs/mailserver/sample-data.json"));
        server.start(0);
        TestSupport.prepareDevice(server, "alice@example.com", "alice123");
        // The data manager comes from the application, the same instance the screens use, so it
        // works with the account prepareDevice set up.
        dataManager = ((MailApplication) RuntimeEnvironment.getApplication()).getDataManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherShowsInboxAndPagesThroughIt() throws Exception {
        // The launch intent comes from the package manager, so the test starts whichever activity
        // the manifest declares as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.main_mail_list);
        // Waits until the adapter exists and holds more than 20 entries, failing after 5000 ms.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 20;
            }
        }, 5000));
        ListAdapter adapter = list.getAdapter();
        // View 0 is bound and its texts, hidden ones included, are searched for the first mail's
        // sender and subject.
        View first = adapter.getView(0, null, list);
        assertTrue(texts(first).contains("Lena Fischer"));
        assertTrue(texts(first).contains("Quarterly planning meeting"));
        // Scrolling down to the footer of the first page of 20 loads the last 5 mails of 25.
        for (int i = 0; i <= 20; i++) {
            // Binding positions 0 through 20, 21 views, reaches the row after the first page's 20
            // mails, which starts loading the next page; the count then grows to 25.
            adapter.getView(i, null, list);
        }
        final ListAdapter scrolled = adapter;
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolled.getCount() == 25;
            }
        }, 5000));
    }

    @Test
    public void failuresReachTheListenerAsStatus() throws Exception {
        // Asking for an id the server lacks still completes, with NOT_FOUND and no content.
        LoadMailMessageRequest missing = (LoadMailMessageRequest) await(new Submit() {
            @Override
            public void run(MailboxSyncManager.CommandListener listener) {
                dataManager.getMailMessage(null, "no-such-mail", true, listener);
            }
        });
        assertEquals(ServerRequest.Status.NOT_FOUND, missing.getStatus());
        assertNull(missing.getMessageContent());

        // With the server stopped, the folder refresh completes with ERROR_CONNECTION_TIMEOUT;
        // await still returns because the listener is called on failure too.
        server.stop();
        assertEquals(ServerRequest.Status.ERROR_CONNECTION_TIMEOUT, refreshFolders().getStatus());
    }

    @Test
    public void endedSessionSignsInAgainButAWrongPasswordIsRefused() throws Exception {
        // terminateSession takes an OnCommandCompleteListener, so the CommandListener from await
        // is wrapped. After the session ends, the next refresh is still OK, which means the app
        // signed in again on its own.
        assertEquals(ServerRequest.Status.OK, refreshFolders().getStatus());
        assertEquals(ServerRequest.Status.OK, ((ServerRequest) await(new Submit() {
            @Override
            public void run(final MailboxSyncManager.CommandListener listener) {
                dataManager.terminateSession("alice@example.com", new MailboxSyncManager.OnCommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        listener.onCommandComplete(command);
                    }
                });
            }
        })).getStatus());
        assertEquals(ServerRequest.Status.OK, refreshFolders().getStatus());

        // setAccount replaces the profile with one holding a wrong password, so the refresh's
        // sign-in fails with ERROR_AUTH.
        dataManager.setAccount(new MailboxProfile("alice@example.com", "wrong"));
        assertEquals(ServerRequest.Status.ERROR_AUTH, refreshFolders().getStatus());
    }

    private ServerRequest refreshFolders() throws Exception {
        return (ServerRequest) await(new Submit() {
            @Override
            public void run(MailboxSyncManager.CommandListener listener) {
                dataManager.refreshFolders(listener);
            }
        });
    }

    /**
     * Lets await hand its own listener to any data manager call.
     */
    private interface Submit {
        void run(MailboxSyncManager.CommandListener listener);
    }

    private static Command await(Submit submit) throws Exception {
        // A one-element array lets the anonymous listener store the command; it stays null until
        // the command completes.
        final Command[] done = new Command[1];
        submit.run(new MailboxSyncManager.CommandListener() {
            @Override
            public void onCommandComplete(Command command) {
                done[0] = command;
            }
        });
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] != null;
            }
        }, 5000));
        return done[0];
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line, hidden ones
     * included.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

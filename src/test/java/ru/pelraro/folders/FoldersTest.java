/*
 * Drives the main screen, the search screen and the reader through Robolectric against a
 * MailServer built from the sample JSON, with one account prepared on the device and a second
 * added to the AccountManager. Each test must call start first, because start creates server and
 * main, which tearDown and every helper use. Work the app hands to MailboxSyncManager finishes
 * asynchronously, so idle waits for it after each UI action. rows binds list rows so endless
 * adapters fetch their next pages before ids are read, and click answers password and rename
 * dialogs by typing into the dialog's text field and pressing a button.
 */
package ru.pelraro.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mailserver.MailServer;
import ru.pelraro.TestSupport;
import ru.pelraro.fragments.adapter.EndlessSearchAdapter;
import ru.pelraro.fragments.adapter.FolderSearchAdapter;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.ui.EditFolderDialog;
import ru.pelraro.ui.ReadViewPagerActivity;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.view.slide.SlideStackView;

/** The main screen's menu and folder jobs and the mail search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    private MailServer server;
    private SlideStackActivity main;

    /** Alice and bob on the device; with lockedInboxes both inboxes ask for a password. */
    private void start(boolean lockedInboxes) throws Exception {
        // The sample data is parsed into a JSONObject here rather than passed as a file, so the
        // loop below can change it before the server reads it.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/mailserver/sample-data.json").toPath()), "UTF-8"));
        // Runs only when lockedInboxes is true: folder 0 of accounts 0 and 1 gets a "password"
        // field, so opening either account's first folder asks for it.
        for (int i = 0; lockedInboxes && i < 2; i++) {
            data.getJSONArray("accounts").getJSONObject(i).getJSONArray("folders").getJSONObject(0).put("password", "x");
        }
        server = new MailServer(data);
        server.start(0);
        TestSupport.prepareDevice(server, "alice@example.com", "alice123");
        // The second account is added after prepareDevice and before the activity is built, so the
        // main screen knows both accounts from its first start; account switching and falling back
        // to the next account rely on it.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account("bob@example.com", "com.my.mail"), "bob123", null);
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // first folder and header loads finish.
        main = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchListsEachMailOnceAndTheReaderPagesThroughThem() throws Exception {
        start(false);
        ((EditText) main.findViewById(R.id.main_search_field)).setText("example");
        main.findViewById(R.id.main_search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.read_search_list);
        // Pages of 20 until an empty one: 30 mails, none twice, and the footer gone.
        assertEquals(30, rows(list).split(",").length);
        // Counting by split works because String.split drops the trailing empty string, so
        // "id1,...,id30," gives 30 parts; the adapter count matching that number shows that no
        // extra loading row is left.
        assertEquals(30, list.getAdapter().getCount());
        // Retry from the loading row asks for the rows after the last one: none.
        ((EndlessSearchAdapter) list.getAdapter()).getLoadingView().findViewById(R.id.retry).performClick();
        // After the retry, the ids are collected again and still number 30, so the retry added no
        // duplicates.
        idle();
        assertEquals(30, rows(list).split(",").length);

        // Position 21 of the 30 results opens the reader; its title, and the title after the next
        // menu item, check that the reader pages in search order.
        shadowOf(list).performItemClick(21);
        ShadowActivity.IntentForResult read = shadowOf(search).getNextStartedActivityForResult();
        ReadViewPagerActivity reader = Robolectric.buildActivity(ReadViewPagerActivity.class, read.intent).setup().get();
        idle();
        assertEquals("School concert tickets", reader.getTitle().toString());
        shadowOf(reader).clickMenuItem(R.string.next);
        idle();
        assertEquals("Travel request approved", reader.getTitle().toString());

        // Handing RESULT_OK for the reader's intent back to the search activity changes its list:
        // 21 rows are counted afterwards instead of 30.
        shadowOf(search).receiveResult(read.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(21, list.getAdapter().getCount());
    }

    @Test
    public void menuChoosesFoldersUnlocksPrivateAndSwitchesAccount() throws Exception {
        start(false);
        ListView mails = (ListView) main.findViewById(R.id.main_mail_list);
        ListView menu = (ListView) main.findViewById(R.id.main_folder_list);
        SlideStackView stack = (SlideStackView) main.findViewById(R.id.slideStackView1);
        // The menu key slides the stack to page 1, the folder menu; tapping row 2 slides it back
        // to page 0 and loads that folder's mails.
        menuKey();
        assertEquals(1, stack.getCurrentPage());
        shadowOf(menu).performItemClick(2);
        assertEquals(0, stack.getCurrentPage());
        assertEquals("s1,s2,", rows(mails));

        // Private is tapped before the folders asked for by the opened menu came: one password dialog only.
        menuKey();
        // Row 4 is tapped right after the menu opens and before any idle, so the folder list the
        // menu asked for is still in flight; even so, only one folder_password dialog may appear.
        shadowOf(menu).performItemClick(4);
        idle();
        assertEquals(1, passwordDialogs());
        // Cancelling leaves the previous folder shown, so the title stays Inbox.
        answer(null);
        assertEquals("Inbox", ((TextView) main.findViewById(R.id.main_folder_title)).getText().toString());

        menuKey();
        shadowOf(menu).performItemClick(4);
        idle();
        // A wrong password shows the invalid-password toast and keeps the dialog up, so answer
        // finds the same tag again for the second try.
        answer("guess");
        assertEquals(main.getString(R.string.folder_login_invalid_password), ShadowToast.getTextOfLatestToast());
        answer("secret");
        assertEquals("p1,p2,p3,", rows(mails));

        // Child 1 of the accounts row is the second account; tapping it switches the data manager
        // and loads that account's mails.
        menuKey();
        ((ViewGroup) main.findViewById(R.id.main_accounts)).getChildAt(1).performClick();
        idle();
        assertEquals("b1,b2,b3,", rows(mails));
        // The account tap leaves the menu open, so this key press closes it and page 0 is shown.
        menuKey();
        assertEquals(0, stack.getCurrentPage());
        menuKey();
        // With the menu open, back first returns to page 0; a second back finishes the activity.
        main.onBackPressed();
        assertEquals(0, stack.getCurrentPage());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelOnLockedInboxTakesNextAccountThenFinishes() throws Exception {
        start(true);
        // With both first folders locked, a password dialog is already up when start returns.
        assertEquals(1, passwordDialogs());
        answer(null);
        // Cancelling the first account's dialog makes the data manager switch to the next account,
        // whose locked folder asks again; cancelling that one too leaves nothing to show, so the
        // activity finishes.
        assertEquals("bob@example.com", main.getDataManager().getMailboxContext().getProfile().getLogin());
        assertEquals(1, passwordDialogs());
        answer(null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void renameChecksTheNameThenServerRenamesAndSearchFindsIt() throws Exception {
        start(false);
        CommonDataManager data = main.getDataManager();
        // Folder 1 of the current account (null) is renamed; the target fragment and
        // RENAME_REQUEST_CODE route the dialog's result to the fragment in the slide stack.
        MailBoxFolder sent = data.getFolder(null, 1);
        EditFolderDialog dialog = EditFolderDialog.newInstance(sent, data.getFolders());
        dialog.setTargetFragment(main.getSupportFragmentManager().findFragmentById(R.id.slideStackView1),
                EditFolderDialog.RENAME_REQUEST_CODE);
        dialog.show(main.getSupportFragmentManager(), EditFolderDialog.RENAME_FOLDER_TAG);
        idle();
        // Each try reuses the same shown dialog: an empty name and a name that conflicts with an
        // existing folder are refused with toasts, and the dialog stays up for the next click.
        click((AlertDialog) dialog.getDialog(), "", true);
        assertEquals(main.getString(R.string.folder_need_input_name), ShadowToast.getTextOfLatestToast());
        click((AlertDialog) dialog.getDialog(), "trash", true);
        assertEquals(main.getString(R.string.folder_name_conflict, "trash"), ShadowToast.getTextOfLatestToast());
        click((AlertDialog) dialog.getDialog(), "Outbox", true);
        // After the rename the server lists the folders anew, so folder 1 is a new object carrying
        // the new name.
        assertNotSame(sent, data.getFolder(null, 1)); // listed anew by the server
        assertEquals("Outbox", data.getFolder(null, 1).getName());

        // The adapter searches folders for "OUT" and fills only after an idle; the one match is
        // the renamed folder.
        FolderSearchAdapter outbox = new FolderSearchAdapter(main, null, "OUT");
        idle();
        assertEquals(1, outbox.getCount());
        assertEquals("Outbox", outbox.getItem(0).getName());
    }

    private void menuKey() {
        // Only the key-up event is sent, the one the activity handles for the menu key.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    private int passwordDialogs() {
        int count = 0;
        // getFragments may hold null entries, hence the null check; each fragment tagged
        // folder_password counts once.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            count += fragment != null && "folder_password".equals(fragment.getTag()) ? 1 : 0;
        }
        return count;
    }

    /** OK with the password, or Cancel when it is null. */
    private void answer(String password) throws Exception {
        // The dialog is looked up anew on each call, so a dialog that stayed up after a refused
        // password can be answered again.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("folder_password");
        click((AlertDialog) dialog.getDialog(), password, password != null);
    }

    private static void click(AlertDialog dialog, String text, boolean ok) throws Exception {
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        // The text is set even on Cancel; idle lets the commands the button starts finish before
        // the caller checks the result.
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Binds every row, the last one twice as a list does, until no more come; the mail ids. */
    private static String rows(ListView list) throws Exception {
        ListAdapter adapter = list.getAdapter();
        StringBuilder ids = new StringBuilder();
        // Repeats until a pass leaves the count unchanged. With 20 rows, positions 0 to 19 are
        // bound and then 19 again, 21 calls. If the next page brings the count to 30, another pass
        // binds all 30, and a pass that fetches nothing ends the loop.
        for (int count = -1; count != adapter.getCount();) {
            count = adapter.getCount();
            for (int i = 0; i <= count; i++) {
                adapter.getView(Math.min(i, count - 1), null, list);
            }
            idle();
        }
        // Only MailMessage items give ids, so loading or other rows add nothing, and each id ends
        // with a comma.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            ids.append(item instanceof MailMessage ? ((MailMessage) item).getId() + "," : "");
        }
        return ids.toString();
    }

    /** Lets the commands sent so far, and those their replies send, finish (the sync manager keeps their order). */
    private static void idle() throws Exception {
        // Three rounds: each waits for an empty command queued behind everything sent so far, so
        // commands sent by the replies to earlier ones are covered too, up to three levels deep.
        for (int round = 0; round < 3; round++) {
            // A one-element array lets the anonymous listener set the flag; each round has its
            // own.
            final boolean[] done = new boolean[1];
            MailboxSyncManager.getInstance().submit(new BaseCommand() {
                @Override
                public void execute() {
                }
            }, new MailboxSyncManager.CommandListener() {
                @Override
                public void onCommandComplete(Command command) {
                    done[0] = true;
                }
            });
            // Fails the test if the empty command has not completed within 5000 ms.
            assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0];
                }
            }, 5000));
        }
    }
}

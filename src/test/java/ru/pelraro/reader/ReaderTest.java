/*
 * Opens mails in ReadViewPagerActivity the way a user would, by tapping a row of the main screen's
 * list and building the reader from the intent that tap started. The tests then check the page's
 * texts, the HTML given to the WebView, menu actions, toggles and attachment handling.
 * server(folder) reads the server's state back by refreshing a folder's headers and rendering them
 * as a short string. The done flag and isDone are shared by server, which sets done from its
 * listener, and idle, which clears done and waits for the given limit. The reader field holds the
 * activity from the latest open call.
 */
package ru.pelraro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;
import com.nobu_games.android.view.web.TitleBarWebViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import mailserver.MailServer;
import ru.pelraro.MailApplication;
import ru.pelraro.TestSupport;
import ru.pelraro.fragments.mailbox.JavaScriptBridgeInterface;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.SpecialFolderMailViewFragment;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.ReadViewPagerActivity;
import ru.pelraro.ui.SlideStackActivity;

/** The reader, opened from the main screen's list, against the mail server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private MailServer server;
    private CommonDataManager data;
    private ReadViewPagerActivity reader;
    /**
     * Set only by the listener in server, and read through isDone.
     */
    private boolean done;
    private final Callable<Boolean> isDone = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return done;
        }
    };

    @Before
    public void setUp() {
        server = new MailServer(new File("stubs/mailserver/sample-data.json"));
        server.start(0);
        TestSupport.prepareDevice(server, "alice@example.com", "alice123");
        data = ((MailApplication) RuntimeEnvironment.getApplication()).getDataManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensMailWithHeaderContactsBodyAndLinks() throws Exception {
        View view = open(0, "m1").getView();
        // The collapsed header shows only the subject, date, Show button and sender; texts skips
        // hidden and empty TextViews.
        assertEquals("Quarterly planning meeting\nMar 18, 2026\nShow\nFrom:\nLena Fischer\n", texts(view));
        // Show reveals the To and Cc recipients and relabels the button Hide; a second click hides
        // them again.
        view.findViewById(R.id.show_hidden_btn).performClick();
        assertTrue(texts(view).endsWith("Hide\nFrom:\nLena Fischer\nTo:\nAlice Moreau\nDaniel Kim\nCc:\n"
                + "Aisha Rahman\nOmar Haddad\n"));
        view.findViewById(R.id.show_hidden_btn).performClick();
        assertTrue(!texts(view).contains("Daniel Kim"));
        // The body reaches the WebView; the page's script then ends the loading state.
        WebView web = web(view);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The WebView stays hidden while loading, until the page's script reports back through the
        // bridge.
        assertTrue(page.data.contains("room 4B") && !web.isShown());
        // Only the page's own script may run: the policy names a nonce that it alone carries.
        Matcher nonce = Pattern.compile("script-src 'nonce-([^']+)'").matcher(page.data);
        // The nonce named in the policy is captured, and the page's script tag must carry the same
        // one.
        assertTrue(nonce.find() && page.data.contains("<script type=\"application/javascript\" nonce='" + nonce.group(1)));
        ((JavaScriptBridgeInterface) shadowOf(web).getJavascriptInterface("MailApp")).refresh("600");
        // The bridge named MailApp was called with "600" as the page's script would call it; after
        // this idle the WebView shows and the progress bar is hidden.
        idle(0);
        assertTrue(web.isShown() && !view.findViewById(R.id.progress_bar).isShown());
        // The body's links, resolved against the page's base URL.
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page.data);
        // The first href is absolute and is opened as it stands. The second is relative, so the
        // base URL is put in front of it, and the reader turns it into a compose intent addressed
        // to the sender.
        link.find();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertEquals("http://intranet.northwind.example/planning/q2", started().getDataString());
        link.find();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.baseUrl + link.group(1));
        Intent compose = started();
        assertEquals(reader.getString(R.string.action_filled), compose.getAction());
        assertEquals("lena.fischer@northwind.example",
                ((NewMailParameters) compose.getSerializableExtra("extra_new_mail_params")).getTo()[0]);
        ((ViewGroup) view.findViewById(R.id.from_addr_block)).getChildAt(1).performClick();
        // Child 1 of the sender block is the sender's entry; tapping it shows the contact_info
        // fragment.
        idle(0);
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("contact_info") != null);
    }

    @Test
    public void swipingMarksMailsReadAndLoadsMoreHeaders() throws Exception {
        // Row 15 is the sixteenth mail; nine next steps reach m25, past the first 20 headers, so
        // more headers must load while paging.
        open(15, "m16");
        for (int i = 17; i <= 25; i++) {
            shadowOf(reader).clickMenuItem(R.string.next);
            assertEquals("m" + i, shown().getHeaderInfo().getId());
        }
        // Each mail the reader showed is now read on the server (no "u"), and m18 keeps its flag.
        assertTrue(server(0).contains(" m16 m17 m18f m19 m20 m21"));
        // Deleting the last mail shows the one before it.
        shadowOf(reader).clickMenuItem(R.string.delete_mail);
        assertEquals("m24", shown().getHeaderInfo().getId());
    }

    @Test
    public void flagAndReadTogglesReachTheServer() throws Exception {
        View view = open(0, "m1").getView();
        ImageView flag = (ImageView) view.findViewById(R.id.mailbox_mailmessage_content_flagged);
        ImageView read = (ImageView) view.findViewById(R.id.mailbox_mailmessage_content_readed);
        // After the two clicks, both icons change and the server lists m1 as unread and without a
        // flag.
        flag.performClick();
        read.performClick();
        assertEquals(R.drawable.ic_read_screen_unflag, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_read_screen_unread, shadowOf(read.getDrawable()).getCreatedFromResId());
        assertTrue(server(0).startsWith(" m1u m2u m3f "));
    }

    @Test
    public void deleteShowsTheNextMailAndClosesAfterTheLast() throws Exception {
        open(0, "m1");
        // Deleting m1 moves on to m2 and sets its title; the server then lists m1, flag kept, in
        // folder 2 next to t1.
        shadowOf(reader).clickMenuItem(R.string.delete_mail);
        assertEquals("m2", shown().getHeaderInfo().getId());
        assertEquals("Dinner on Saturday?", reader.getTitle());
        assertTrue(server(0).startsWith(" m2 m3f") && server(2).equals(" m1f t1 "));
        // Switching the data manager to folder 2 makes the next open list that folder, where t1 is
        // row 1 after m1.
        data.setFolderId(2L);
        open(1, "t1");
        shadowOf(reader).clickMenuItem(R.string.delete_mail);
        assertEquals("m1", shown().getHeaderInfo().getId());
        // Deleting the only remaining mail finishes the reader and leaves folder 2 empty.
        shadowOf(reader).clickMenuItem(R.string.delete_mail);
        assertTrue(reader.isFinishing() && server(2).equals(" "));
    }

    @Test
    public void specialFolderMailShowsOnlyTheSender() throws Exception {
        // Folder 500000 gets a SpecialFolderMailViewFragment page, whose header shows only the
        // sender and has no Show button.
        data.setFolderId(500000L);
        MailViewFragment shown = open(0, "n1");
        assertTrue(shown instanceof SpecialFolderMailViewFragment);
        assertEquals("Tech Weekly #112: Smaller models, faster phones\nMar 15, 2026\nFrom:\nTech Weekly\n",
                texts(shown.getView()));
    }

    @Test
    public void attachmentOpensSavesAsAndOpensAgainFromItsCopy() throws Exception {
        View view = openAttachMail();
        // The attachment row lists one file of 93 bytes.
        assertTrue(texts(view).contains("1 file\n93 B\nnotes.txt\n"));
        chooseAttachAction(view, 0);
        // Action 0 opens the file: the progress dialog reached 93 B of 93 B, and since its window
        // is no longer shown, texts is called with shownOnly false.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false).contains("93 B / 93 B"));
        // The VIEW intent points at a downloaded 93-byte file typed text/plain.
        Intent open = started();
        assertTrue(Intent.ACTION_VIEW.equals(open.getAction()) && "text/plain".equals(open.getType())
                && new File(open.getData().getPath()).length() == 93);
        // Action 2 asks for a folder to save in; the reply carries the chosen path in
        // EXT_FOLDER_FOR_SAVE, and the file is written there.
        chooseAttachAction(view, 2);
        ShadowActivity.IntentForResult browse = shadowOf(reader).getNextStartedActivityForResult();
        assertTrue(browse.intent.getBooleanExtra("extra_only_folder", false));
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen");
        shadowOf(reader).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXT_FOLDER_FOR_SAVE", chosen.getPath()));
        idle(300);
        assertEquals("File saved in " + chosen.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(93, new File(chosen, "notes.txt").length());
        // Gone from the server: the second open takes the kept copy, a new download fails with the server's error.
        String token = TestSupport.post(server, "api/v1/auth", "login", "alice@example.com", "password", "alice123")
                .getJSONObject("body").getString("token");
        // The token from the auth endpoint lets the test call the delete endpoint itself; m6 is
        // deleted twice.
        for (int i = 0; i < 2; i++) {
            TestSupport.post(server, "api/v1/delete", "token", token, "ids", "m6");
        }
        // Opening again uses the copy kept from the first download, so the intent's Uri matches
        // the first one.
        chooseAttachAction(view, 0);
        assertEquals(open.getData(), started().getData());
        // Action 1 downloads anew and fails, and the toast carries the server's message.
        chooseAttachAction(view, 1);
        assertEquals("Unable to load the file: no such message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDownloadEndsQuietly() throws Exception {
        View view = openAttachMail();
        final CountDownLatch busy = new CountDownLatch(1);
        // This command holds the sync manager for up to 5 seconds, so the download queued after it
        // cannot start until the latch is released.
        MailboxSyncManager.getInstance().submit(new BaseCommand() {
            @Override
            public void execute() {
                try {
                    busy.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }, null);
        chooseAttachAction(view, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is cancelled while the download still waits in the queue; afterwards
        // there must be no toast and no file in Download.
        progress.cancel();
        idle(0);
        busy.countDown();
        idle(300);
        assertTrue(!progress.isShowing() && ShadowToast.getLatestToast() == null
                && !new File(Environment.getExternalStorageDirectory(), "Download/notes.txt").exists());
    }

    /** Opens the mail with an attachment and lets its page finish loading. */
    private View openAttachMail() throws Exception {
        // Row 5 holds m6, the mail with the attachment; the bridge call ends the page's loading
        // state as the page's script would.
        View view = open(5, "m6").getView();
        ((JavaScriptBridgeInterface) shadowOf(web(view)).getJavascriptInterface("MailApp")).refresh("device-width");
        idle(0);
        return view;
    }

    /** Taps the attachment, then the action in the dialog that asks what to do with it. */
    private void chooseAttachAction(View view, int action) throws Exception {
        ((AdapterView<?>) view.findViewById(R.id.attachments_gallery)).performItemClick(null, 0, 0);
        // The idle lets the dialog fragment show.
        idle(0);
        // The list of actions is child 2 of the dialog layout's first child; action serves as both
        // position and id.
        ViewGroup dialog = (ViewGroup) ((DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("OpenAttachDialog")).getDialog().findViewById(android.R.id.content);
        ((ListView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(2)).performItemClick(null, action, action);
        idle(300);
    }

    /** Taps the row of the main screen's list and opens the reader with the intent it started. */
    private MailViewFragment open(int row, String mailId) throws Exception {
        // A fresh main activity is built on each call, so open after setFolderId lists the folder
        // chosen then.
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_mail_list);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits up to 5000 ms until the list has more than one row.
                return list.getCount() > 1;
            }
        }, 5000));
        list.performItemClick(null, row, row);
        // The reader is built from the intent that the list tap started for result, and kept in
        // the reader field for the helpers.
        reader = Robolectric.buildActivity(ReadViewPagerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(mailId, shown().getHeaderInfo().getId());
        return shown();
    }

    /** The page shown, once its mail has loaded. */
    private MailViewFragment shown() throws Exception {
        // Up to 100 rounds of a 50 ms idle, about 5 seconds, before giving up.
        for (int wait = 0; wait < 100; wait++) {
            idle(50);
            for (Fragment page : reader.getSupportFragmentManager().getFragments()) {
                // Only the page the pager marks visible counts, and only once its content has
                // loaded, so pages preloaded beside it are skipped.
                if (page instanceof MailViewFragment && page.getUserVisibleHint()
                        && ((MailViewFragment) page).getMessageContent() != null) {
                    return (MailViewFragment) page;
                }
            }
        }
        throw new AssertionError("no mail shown");
    }

    /** The folder's mails as a fresh load from the server gives them: " id[u][f] ...". */
    private String server(long folder) throws Exception {
        // done is cleared before the refresh so the wait ends on this refresh's completion.
        done = false;
        data.refreshMailHeaders(null, folder, new MailboxSyncManager.CommandListener() {
            @Override
            public void onCommandComplete(Command command) {
                done = true;
            }
        });
        assertTrue(TestSupport.idleUntil(isDone, 5000));
        // The leading space and the space after each entry let tests match whole ids, so " m1 "
        // never matches inside " m16 ". An unread, flagged m3 gives "m3uf ".
        StringBuilder out = new StringBuilder(" ");
        for (MailMessage m : data.getMailHeaders(null, folder)) {
            out.append(m.getId()).append(m.isNew() ? "u" : "").append(m.isFlagged() ? "f" : "").append(' ');
        }
        return out.toString();
    }

    private void idle(long millis) throws Exception {
        // Nothing sets done while this waits, and the result of idleUntil is ignored, so reaching
        // the limit is not a failure.
        done = false;
        TestSupport.idleUntil(isDone, millis);
    }

    private Intent started() {
        // Each call takes the next started intent off Robolectric's queue, so calls must follow
        // the order in which activities were started.
        return shadowOf(reader).getNextStartedActivity();
    }

    private static WebView web(View view) {
        // The content view wraps the WebView the body is loaded into, and getWebView returns it.
        return ((TitleBarWebViewInterface) view.findViewById(R.id.mailbox_mailmessage_content_view)).getWebView();
    }

    /** The shown texts, one a line. */
    private static String texts(View view) {
        return texts(view, true);
    }

    /** The texts, one a line: only the shown ones, or also those of a closed window. */
    private static String texts(View view, boolean shownOnly) {
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped, and with shownOnly true, so are those isShown reports as
        // not visible.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (view.isShown() || !shownOnly)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i), shownOnly));
        }
        return out.toString();
    }
}

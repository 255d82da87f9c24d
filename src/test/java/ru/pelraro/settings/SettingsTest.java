package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceScreen;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mailserver.MailServer;
import ru.pelraro.TestSupport;
import ru.pelraro.ctrl.dialogs.DeleteFilterDialog;
import ru.pelraro.ctrl.dialogs.FilterSaveDialog;
import ru.pelraro.ctrl.dialogs.SaveDraftDialog;
import ru.pelraro.fragments.adapter.FiltersAdapter;
import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.fragments.settings.SecuritySettingsActivity;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.ui.BaseMailActivity;

/** Settings, sessions, filters and dialogs against the mail server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Activity under test for filter and draft dialogs; onResult records "requestCode:result", so
     * a draft result with code 7 and RESULT_OK (-1) reads "7:-1".
     */
    public static class Host extends BaseMailActivity {
        /**
         * Static so the value written by the instance made after recreate() is still readable
         * through the class; it is never reset between tests.
         */
        static String result;

        @Override
        public void onResult(int requestCode, int result, Intent data) {
            Host.result = requestCode + ":" + result;
        }
    }

    /**
     * Fragment set as the dialogs' target, so the Intent they return with a result is kept in data
     * for the test to read.
     */
    public static class Target extends Fragment {
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.data = data;
        }
    }

    /**
     * A fresh server per test, so filter, session and push changes made by one test do not reach
     * another.
     */
    private MailServer server;

    @Before
    public void setUp() {
        server = new MailServer(new File("stubs/mailserver/sample-data.json"));
        server.start(0);
        TestSupport.prepareDevice(server, "alice@example.com", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushSwitchIsSentOrPutBack() throws Exception {
        SettingsActivity activity = settings();
        ListView root = (ListView) activity.findViewById(android.R.id.list);
        // Row 0 of the root screen is the Notifications switch; after a successful push call its
        // summary reads "Off".
        toggle(root, 0);
        assertTrue(texts(root).startsWith("Notifications;Off;"));
        // Row 1 starts a service rather than changing a switch, so the test checks the action of
        // the next started service.
        root.performItemClick(null, 1, 1);
        assertEquals("enable_merge_local_contacts", shadowOf(activity).getNextStartedService().getAction());

        // Opens row 0 of the root, then row 0 of that nested screen, to reach the filtration list.
        ListView filtration = open(open(root, 0), 0);
        toggle(filtration, 0);
        assertTrue(texts(filtration).startsWith("Mail in chosen folders;On;"));
        // With the server stopped, the push call fails: the switch, now trying to go from Off to
        // On, is put back, so the root still reads "Off".
        server.stop();
        toggle(root, 0);
        assertTrue(texts(root).startsWith("Notifications;Off;"));
    }

    @Test
    public void quietHoursArePickedAndPacked() throws Exception {
        // Keeps the controller so the same activity can be recreated at the end of the test.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ListView push = open((ListView) activity.findViewById(android.R.id.list), 0);
        // Row 2 of the push screen holds the quiet-hours bounds.
        ListView border = open(push, 2);
        border.performItemClick(null, 0, 0); // not "at any time"
        border.performItemClick(null, 1, 1); // "From"
        // The picker dialog's fragment tag is the preference class name, "@" and the preference
        // key.
        ViewGroup content = content(dialog(activity, "ru.pelraro.fragments.settings.TimePreference@push_border_from"));
        ((RadialPickerLayout) content.getChildAt(0)).setTime(22, 15);
        ((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
        // The time is stored as hour shifted left 8 bits ORed with the minute: 22 << 8 is 5632,
        // plus 15 gives 5647.
        assertEquals(22 << 8 | 15, PreferenceManager.getDefaultSharedPreferences(activity).getLong("push_border_from", 0));
        // The push summary shows both bounds; 07:00 is the "to" value, which this test never set.
        assertTrue(texts(border).contains("From;22:15;") && texts(push).contains("From 22:15 to 07:00"));
        // The closed picker stays closed when the screen is made again.
        controller.recreate();
        idle();
        // After recreate, a dialog fragment still in the manager would be shown again, so no
        // fragment may remain under the picker's tag.
        assertNull(controller.get().getSupportFragmentManager()
                .findFragmentByTag("ru.pelraro.fragments.settings.TimePreference@push_border_from"));
    }

    @Test
    public void endingSessionsSignsInAgain() throws Exception {
        SettingsActivity settings = settings();
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        SecuritySettingsActivity activity = Robolectric.buildActivity(SecuritySettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        BaseMailboxContext current = activity.getDataManager().getMailboxContext();
        // The token is read before ending sessions so it can be compared after the app has signed
        // in again.
        String oldToken = current.getToken(activity);
        ListView accounts = (ListView) activity.findViewById(R.id.accounts_list);
        terminate(activity, accounts);
        assertEquals(activity.getString(R.string.terminate_sessions_success), ShadowToast.getTextOfLatestToast());
        // The server's endSessions removes every session of the account, the app's own included,
        // so a token differing from the old one means the app signed in again while the server was
        // still up.
        server.stop();
        assertNotEquals(oldToken, current.getToken(activity)); // signed in again before the stop
        // A second attempt with the server stopped has to end in the timeout toast.
        terminate(activity, accounts);
        assertEquals(activity.getString(R.string.network_error_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersAreListedSavedAndDeleted() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FiltersAdapter adapter = new FiltersAdapter(host);
        // org.json reads the unquoted names and values of this JSON text; the filter has two
        // senders and Spam as its folder.
        adapter.setFilters(new ArrayList<Filter>(Arrays.asList(new Filter(new JSONObject(
                "{from:[a@x,b@x],folder_name:Spam,read:true}")))));
        // The first sender is shown with a count of the rest: two senders give "a@x, +1 more
        // senders".
        assertEquals("a@x, +1 more senders;Move to Spam, mark as read;Edit;Delete;",
                texts(adapter.getView(0, null, null)));

        // Filter f2 exists in the sample data, so saving it succeeds and its id comes back in the
        // target's Intent.
        Target target = save(host, "f2", "x@y.example");
        assertEquals(host.getString(R.string.filter_has_been_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("f2", target.data.getStringExtra("updated_filter_id"));
        // A new filter (null id) with a sender already used by another filter gets a 409 from the
        // server listing that filter's first sender, and the app shows the plural message for one
        // such address.
        save(host, null, "noreply@social.example");
        assertTrue(ShadowToast.showedToast(host.getResources().getQuantityString(R.plurals.filterAlreadyExist, 1,
                "noreply@social.example")));

        DialogFragment delete = DeleteFilterDialog.newInstance("Newsletters", "alice@example.com", "f1");
        show(host, delete);
        click(delete.getDialog());
        // After f1 is deleted, the server answers the update with 404, which the app reports as
        // unable to change the filter.
        save(host, "f1", "x@y.example");
        assertEquals(host.getString(R.string.unable_to_change_filter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultReachesRecreatedActivity() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        SaveDraftDialog draft = new SaveDraftDialog();
        draft.setRequestCode(7);
        draft.show(controller.get().getSupportFragmentManager(), "d");
        // The dialog is clicked only after recreation, so the result must reach the new Host
        // instance, not the one that showed the dialog.
        controller.recreate();
        click(dialog(controller.get(), "d"));
        assertEquals("7:-1", Host.result);
    }

    /**
     * Runs the tasks queued on the main looper, such as pending fragment transactions and posted
     * clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The dialog sends its save request when shown; the call returns once a toast reports the
     * server's answer.
     */
    private static Target save(FragmentActivity host, String id, String from) throws Exception {
        Target target = show(host, FilterSaveDialog.newInstance("alice@example.com",
                new FilterParameters(Arrays.asList(from), 2, true), id));
        await(null);
        return target;
    }

    private static Target show(FragmentActivity host, DialogFragment dialog) {
        // Resetting toasts first lets await(null) count only the toasts this dialog causes.
        ShadowToast.reset();
        Target target = new Target();
        // commit is asynchronous, so the target is only in the manager after the idle() below has
        // run, together with the dialog's show.
        host.getSupportFragmentManager().beginTransaction().add(target, "t").commit();
        dialog.setTargetFragment(target, 1);
        dialog.show(host.getSupportFragmentManager(), "d");
        idle();
        return target;
    }

    /** Until the preference is enabled again (push sent or failed), or else a toast. */
    private static void await(final Preference preference) throws Exception {
        // Fails the test unless the condition holds within the 5000 limit given to
        // TestSupport.idleUntil.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preference != null ? preference.isEnabled() : ShadowToast.shownToastCount() > 0;
            }
        }, 5000));
    }

    private static android.app.Dialog dialog(FragmentActivity activity, String tag) {
        // Runs pending transactions first; without this, a dialog shown just before would not yet
        // be found by its tag.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        idle();
    }

    private static void terminate(SecuritySettingsActivity activity, ListView accounts) throws Exception {
        // Cleared so the following await(null) waits for the toast of this attempt, not an earlier
        // one.
        ShadowToast.reset();
        // Clicking the first account row shows the confirmation dialog under
        // TERMINATE_SESSIONS_TAG.
        accounts.getAdapter().getView(0, null, accounts).performClick();
        click(dialog(activity, "TERMINATE_SESSIONS_TAG"));
        await(null);
    }

    private static void toggle(ListView list, int position) throws Exception {
        ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1).performClick();
        await((Preference) list.getAdapter().getItem(position));
    }

    private static ViewGroup content(android.app.Dialog dialog) {
        // The dialog's content frame holds one child, the layout the dialog set, which is what
        // callers index into.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView open(ListView list, int position) {
        list.performItemClick(null, position, position);
        // Clicking a screen row shows that PreferenceScreen's dialog; its nested list is the
        // second child of the dialog layout.
        return (ListView) content(((PreferenceScreen) list.getAdapter().getItem(position)).getDialog()).getChildAt(1);
    }

    private static String texts(View view) {
        // Each TextView adds its text and ";", so a row with title Notifications and summary Off
        // gives "Notifications;Off;".
        String out = view instanceof TextView ? ((TextView) view).getText() + ";" : "";
        // A ListView's rows are built through its adapter, so rows that were never laid out are
        // still included.
        for (int i = 0; view instanceof ListView && i < ((ListView) view).getCount(); i++) {
            out += texts(((ListView) view).getAdapter().getView(i, null, null));
        }
        // ListView children are skipped here because its rows were already taken from the adapter
        // and would otherwise appear twice.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }
}

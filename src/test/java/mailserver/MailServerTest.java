/*
 * Checks the mail server's replies over the sample data through form posts. Before each test a new
 * server is built from the sample file and started with port 0, and after each test it is stopped.
 * Each test logs in for a token and covers one area: paging of message headers, mark operations,
 * folder passwords bound to one session, ending sessions, and filter updates with clashes.
 */
package mailserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.pelraro.TestSupport;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rules of the mail server stand-in that the app's jobs rest on, over the sample data. */
public class MailServerTest {
    private MailServer server;

    @Before
    public void setUp() {
        // Each test gets a new server object built from the same sample file.
        server = new MailServer(new File("stubs/mailserver/sample-data.json"));
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The status checked by the tests is the status field of the JSON reply, and the payload sits
     * under body.
     */
    private JSONObject post(String path, String... fields) throws Exception {
        return TestSupport.post(server, path, fields);
    }

    /**
     * Fails the test unless the login answers 200, then returns the session token from the body.
     */
    private String login(String login, String password) throws Exception {
        JSONObject r = post("api/v1/auth", "login", login, "password", password);
        assertEquals(200, r.getInt("status"));
        return r.getJSONObject("body").getString("token");
    }

    /**
     * Asks for up to limit headers of one folder, starting at offset; every value is sent as a
     * form string.
     */
    private JSONObject page(String token, long folder, int offset, int limit) throws Exception {
        return post("api/v1/messages", "token", token, "folder", String.valueOf(folder),
                "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    @Test
    public void pagesHeadersNewestFirstByOffsetAndLimit() throws Exception {
        String token = login("alice@example.com", "alice123");
        Set<String> ids = new HashSet<String>();
        long lastDate = Long.MAX_VALUE;
        // Offsets 0, 10 and 20 over 25 mails give pages of 10, 10 and 5, and each page reports the
        // full total.
        for (int offset = 0; offset < 25; offset += 10) {
            JSONObject body = page(token, 0, offset, 10).getJSONObject("body");
            assertEquals(25, body.getInt("total"));
            JSONArray mails = body.getJSONArray("messages");
            assertEquals(offset == 20 ? 5 : 10, mails.length());
            for (int i = 0; i < mails.length(); i++) {
                JSONObject h = mails.getJSONObject(i);
                // The date may not rise anywhere across the pages, so the order is newest first
                // throughout.
                assertTrue(h.getLong("date") <= lastDate);
                lastDate = h.getLong("date");
                ids.add(h.getString("id"));
            }
        }
        // 25 distinct ids show that the pages neither overlap nor skip a mail.
        assertEquals(25, ids.size());
        // An offset past the end gives an empty page, not an error; an unknown folder gives 404
        // and a wrong password 403.
        assertEquals(0, page(token, 0, 30, 10).getJSONObject("body").getJSONArray("messages").length());
        assertEquals(404, page(token, 77, 0, 10).getInt("status"));
        assertEquals(403, post("api/v1/auth", "login", "alice@example.com", "password", "nope").getInt("status"));
    }

    @Test
    public void marksChangeTheHeaders() throws Exception {
        String token = login("alice@example.com", "alice123");
        JSONObject first = page(token, 0, 0, 1).getJSONObject("body").getJSONArray("messages").getJSONObject(0);
        // The ids are the newest mail plus m2.
        String ids = first.getString("id") + ",m2";
        // Op 2 clears the unread mark.
        JSONObject r = post("api/v1/mark", "token", token, "op", "2", "ids", ids);
        assertEquals(1, r.getJSONObject("body").getInt("changed")); // m2 was unread, the newest one was read
        // Op 7 clears the flag, and only the newest mail had one.
        r = post("api/v1/mark", "token", token, "op", "7", "ids", ids);
        assertEquals(1, r.getJSONObject("body").getInt("changed")); // the newest one was flagged
        // Op 6 flags m2. The page below shows m2 second, flagged and read, and the newest mail
        // unflagged.
        post("api/v1/mark", "token", token, "op", "6", "ids", "m2");
        JSONArray mails = page(token, 0, 0, 2).getJSONObject("body").getJSONArray("messages");
        assertFalse(mails.getJSONObject(0).getBoolean("unread"));
        assertFalse(mails.getJSONObject(0).getBoolean("flagged"));
        assertFalse(mails.getJSONObject(1).getBoolean("unread"));
        assertTrue(mails.getJSONObject(1).getBoolean("flagged"));
        // Op 1 marks m2 unread again; this is read back through the single-message request.
        post("api/v1/mark", "token", token, "op", "1", "ids", "m2");
        assertTrue(post("api/v1/message", "token", token, "id", "m2").getJSONObject("body").getBoolean("unread"));
        // Op 3 is not an accepted mark operation and answers 400.
        assertEquals(400, post("api/v1/mark", "token", token, "op", "3", "ids", "m2").getInt("status"));
    }

    @Test
    public void folderPasswordUnlocksOnlyForThatSession() throws Exception {
        String token = login("alice@example.com", "alice123");
        // A second session of the same user shows that an unlock does not spread to other
        // sessions.
        String other = login("alice@example.com", "alice123");
        // Folder 3 answers 423 while it is locked, and a wrong password (403) leaves it locked.
        assertEquals(423, page(token, 3, 0, 10).getInt("status"));
        assertEquals(403, post("api/v1/folder/unlock", "token", token, "folder", "3", "password", "guess")
                .getInt("status"));
        assertEquals(423, page(token, 3, 0, 10).getInt("status"));
        assertEquals(200, post("api/v1/folder/unlock", "token", token, "folder", "3", "password", "secret")
                .getInt("status"));
        // After the unlock, this session sees the folder's 3 mails.
        assertEquals(3, page(token, 3, 0, 10).getJSONObject("body").getInt("total"));
        assertEquals(423, page(other, 3, 0, 10).getInt("status"));
        // Search skips folders that are locked for the session: the other session finds nothing
        // for RESULTS, while the unlocked one finds 1.
        assertEquals(0, post("api/v1/search", "token", other, "query", "RESULTS", "offset", "0", "limit", "10")
                .getJSONObject("body").getInt("total"));
        assertEquals(1, post("api/v1/search", "token", token, "query", "RESULTS", "offset", "0", "limit", "10")
                .getJSONObject("body").getInt("total"));
    }

    @Test
    public void endedSessionsAreRefused() throws Exception {
        String first = login("alice@example.com", "alice123");
        String second = login("alice@example.com", "alice123");
        String bob = login("bob@example.com", "bob123");
        JSONObject r = post("api/v1/sessions/end", "token", first);
        // Ending sessions through one token ends both of alice's sessions, hence 2, and leaves
        // bob's session working.
        assertEquals(2, r.getJSONObject("body").getInt("ended"));
        assertEquals(403, post("api/v1/folders", "token", first).getInt("status"));
        assertEquals(403, post("api/v1/folders", "token", second).getInt("status"));
        assertEquals(200, post("api/v1/folders", "token", bob).getInt("status"));
        // A new login after that still gets a working session.
        assertEquals(200, post("api/v1/folders", "token", login("alice@example.com", "alice123")).getInt("status"));
    }

    @Test
    public void filterUpdateReportsConflictsOrGivesTheId() throws Exception {
        String token = login("alice@example.com", "alice123");
        JSONObject r = post("api/v1/filters/update", "token", token, "from", "a@x.example, HELLO@cookingcorner.example",
                "folder", "500000", "read", "true");
        assertEquals(409, r.getInt("status"));
        JSONArray existing = r.getJSONObject("body").getJSONArray("existing");
        assertEquals(1, existing.length());
        assertEquals("news@techweekly.example", existing.getString(0));
        // the clashing filter itself may keep its addresses
        r = post("api/v1/filters/update", "token", token, "filter_id", "f1", "from", "hello@cookingcorner.example",
                "folder", "500000", "read", "false");
        // Updating f1 itself succeeds and returns its own id.
        assertEquals("f1", r.getJSONObject("body").getString("id"));
        // An empty filter_id creates a new filter and returns its generated id.
        r = post("api/v1/filters/update", "token", token, "filter_id", "", "from", "a@x.example",
                "folder", "1", "read", "true");
        String id = r.getJSONObject("body").getString("id");
        JSONArray filters = post("api/v1/filters", "token", token).getJSONArray("body");
        // Three sample filters plus the new one, which is listed last.
        assertEquals(4, filters.length());
        JSONObject added = filters.getJSONObject(3);
        assertEquals(id, added.getString("id"));
        // The folder name is resolved from folder id 1, which is Sent in the sample data.
        assertEquals("Sent", added.getString("folder_name"));
        assertEquals(200, post("api/v1/filters/delete", "token", token, "ids", id).getInt("status"));
        // Deleting the same id again answers 404.
        assertEquals(404, post("api/v1/filters/delete", "token", token, "ids", id).getInt("status"));
    }
}

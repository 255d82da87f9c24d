/*
 * Per-account session state shared by the requests built on it: the profile, the selected folder,
 * a cached token and the ids of folders unlocked in that session. getToken signs in lazily by
 * posting the profile's login and password and caches the token from a 200 reply. resetToken and
 * setProfile drop the token together with the unlocked folders, so unlocks never outlive their
 * session. The methods that touch the profile, token or unlocked set are synchronized on the
 * instance, so the blocking sign-in in getToken also holds them off.
 */
package ru.pelraro.mailbox.content.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.MailboxProfile;

/** The account and folder the mailbox works on, the session token and the folders it unlocked. */
public class BaseMailboxContext {

    private MailboxProfile profile;
    /**
     * Zero until a folder is chosen; setProfile resets it to zero.
     */
    private Long folderId = 0L;
    private String token;
    /**
     * Folder ids the user unlocked during the current session; CommonDataManager reads it to
     * decide whether a locked folder may be served.
     */
    private final Set<Long> unlockedFolders = new HashSet<Long>();

    public BaseMailboxContext(MailboxProfile profile) {
        this.profile = profile;
    }

    public synchronized MailboxProfile getProfile() {
        return profile;
    }

    synchronized void setProfile(MailboxProfile profile) {
        this.profile = profile;
        // Everything tied to the old account is dropped, so the next getToken signs in as the new
        // account and no unlock carries over.
        folderId = 0L;
        token = null;
        unlockedFolders.clear();
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    /** Signs in with the stored password when there is no token; null when refused. Off the main thread. */
    public synchronized String getToken(Context context) throws IOException, JSONException {
        // Sign-in is skipped when a token is cached; with no profile the method returns null.
        if (token == null && profile != null) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("login", profile.getLogin()));
            form.add(new BasicNameValuePair("password", profile.getPassword()));
            // Posts the form on a ServerRequest bound to this context and uses the reply it
            // returns, all while holding this object's lock.
            JSONObject reply = new ServerRequest(context, this, "api/v1/auth").post(context, "api/v1/auth", form);
            // Any other status leaves the token null, so null is returned and the next call tries
            // again.
            if (reply.optInt("status") == HttpStatus.SC_OK) {
                // getJSONObject and getString throw JSONException when the body or token is
                // missing, and that exception reaches the caller.
                token = reply.getJSONObject("body").getString("token");
            }
        }
        return token;
    }

    /** Forgets an ended session (null: any) and the folders it unlocked. */
    public synchronized void resetToken(String endedToken) {
        // Passing the token a failed request used resets only if no newer token has replaced it;
        // for example, resetToken("old") while the token is "new" does nothing.
        if (endedToken == null || endedToken.equals(token)) {
            token = null;
            unlockedFolders.clear();
        }
    }

    public synchronized void setUnlocked(long folderId, boolean unlocked) {
        if (unlocked) {
            unlockedFolders.add(folderId);
        } else {
            unlockedFolders.remove(folderId);
        }
    }

    public synchronized boolean isUnlocked(long folderId) {
        return unlockedFolders.contains(folderId);
    }
}

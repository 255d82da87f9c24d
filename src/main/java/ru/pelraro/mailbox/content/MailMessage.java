/*
 * Header of one mail as the server lists it, built from a JSON object plus the login of the
 * account it belongs to; list turns a JSON array into such headers. Absent keys give empty
 * strings, zero or false. Only the unread and flagged states change after parsing, which
 * CommonDataManager.markMail uses to update cached headers before the server answers.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final long folder;
    /**
     * Public and mutable, unlike the other fields; it holds the raw sender text.
     */
    public String mFromFull;
    private final String subject;
    private final Date date;
    private boolean isNew;
    private boolean flagged;
    private final String accountName;

    public MailMessage(JSONObject json, String accountName) {
        id = json.optString("id");
        folder = json.optLong("folder");
        mFromFull = json.optString("from");
        subject = json.optString("subject");
        // The date is read as milliseconds since the epoch; a missing key gives zero, the start of
        // the epoch.
        date = new Date(json.optLong("date"));
        isNew = json.optBoolean("unread");
        flagged = json.optBoolean("flagged");
        this.accountName = accountName;
    }

    public static List<MailMessage> list(JSONArray headers, String accountName) {
        List<MailMessage> messages = new ArrayList<MailMessage>();
        // A null array yields an empty list.
        for (int i = 0; headers != null && i < headers.length(); i++) {
            messages.add(new MailMessage(headers.optJSONObject(i), accountName));
        }
        return messages;
    }

    public String getId() {
        return id;
    }

    /**
     * Zero when the JSON had no folder key.
     */
    public long getFolderId() {
        return folder;
    }

    public String getSubject() {
        return subject;
    }

    public Date getDate() {
        return date;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * markMail calls this with op == 1 for ops 1 and 2, so the cached header changes at once.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        // markMail calls this with op == 6 for ops other than 1 and 2.
        this.flagged = flagged;
    }

    public String getAccountName() {
        // This is the login passed in by the caller, which CommonDataManager takes from the
        // current profile.
        return accountName;
    }
}

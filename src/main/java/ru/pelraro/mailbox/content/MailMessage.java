package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * The header of a mail, as shown in lists.
 */
public class MailMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final long folder;
    public String mFromFull;
    private final String subject;
    private final Date mDate;
    private boolean isNew;
    private boolean flagged;
    private final int attachCount;
    private final String accountName;

    public MailMessage(JSONObject json, String accountName) {
        id = json.optString("id");
        folder = json.optLong("folder");
        mFromFull = json.optString("from");
        subject = json.optString("subject");
        mDate = new Date(json.optLong("date"));
        isNew = json.optBoolean("unread");
        flagged = json.optBoolean("flagged");
        attachCount = json.optInt("attachments");
        this.accountName = accountName;
    }

    public String getId() {
        return id;
    }

    public long getFolder() {
        return folder;
    }

    public String getSubject() {
        return subject;
    }

    public Date getmDate() {
        return mDate;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public String getAccountName() {
        return accountName;
    }
}

/*
 * Folder as the server lists it, parsed from JSON; absent keys give zero, an empty string or
 * false. The name and message count can change afterwards. CommonDataManager updates the count
 * from each header page and checks isLocked before serving headers.
 */
package ru.pelraro.mailbox.content.folders;

import java.io.Serializable;

import android.content.Context;

import org.json.JSONObject;

public class MailBoxFolder implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Long id;
    private String name;
    private int messagesCount;
    private final int unreadCount;
    private final boolean locked;

    public MailBoxFolder(JSONObject json) {
        // optLong gives 0 for a missing id, which is then boxed into the Long.
        id = json.optLong("id");
        name = json.optString("name");
        messagesCount = json.optInt("total");
        unreadCount = json.optInt("unread");
        // The folder is locked only when it is protected and not unlocked; a missing flag counts
        // as false. For example, "protected": true with no "unlocked" key locks the folder, while
        // adding "unlocked": true leaves it open.
        locked = json.optBoolean("protected") && !json.optBoolean("unlocked");
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getName(Context context) {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        // Set from the "total" field of each header page loaded for this folder.
        this.messagesCount = messagesCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** True while the folder needs its password in this session. */
    public boolean isLocked() {
        return locked;
    }
}

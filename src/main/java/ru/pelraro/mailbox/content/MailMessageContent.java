/*
 * Full content of one mail parsed from a server JSON object: subject, HTML body, sender,
 * recipients, date in milliseconds and attachments. getFrom pulls the first address out of the raw
 * sender text and falls back to that text. CommonDataManager caches instances by mail id and can
 * rebuild a load request from one.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.util.contacts.Contact;
import ru.pelraro.util.contacts.ContactParser;

public class MailMessageContent implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final String subject;
    private final String bodyHTML;
    private final String fromFull;
    private final String to;
    private final String cc;
    /**
     * Public and mutable; the date in milliseconds, zero when absent.
     */
    public long mMillis;
    private final List<Attach> attachList = new ArrayList<Attach>();

    public MailMessageContent(JSONObject json) {
        id = json.optString("id");
        subject = json.optString("subject");
        bodyHTML = json.optString("html");
        fromFull = json.optString("from");
        to = json.optString("to");
        cc = json.optString("cc");
        mMillis = json.optLong("date");
        // A missing "attach" key leaves no attachments, so getAttachCount returns 0.
        JSONArray attaches = json.optJSONArray("attach");
        for (int i = 0; attaches != null && i < attaches.length(); i++) {
            attachList.add(new Attach(attaches.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    /** The id the server keeps the mail under, not its Message-ID header. */
    public String getMailMessageId() {
        return id;
    }

    public String getBodyHTML() {
        return bodyHTML;
    }

    public String getFromFull() {
        return fromFull;
    }

    public String getFrom() {
        // The loop returns inside its first pass, so only the first parsed contact's email is used
        // and any later ones are ignored.
        for (Contact contact : ContactParser.parse(fromFull)) {
            return contact.getEmail();
        }
        // When parsing yields no contact, the whole raw sender text is returned unchanged.
        return fromFull;
    }

    public String getTo() {
        return to;
    }

    public String getCC() {
        return cc;
    }

    public int getAttachCount() {
        return attachList.size();
    }

    public Collection<Attach> getAttachList() {
        // Returns the live list, not a copy.
        return attachList;
    }
}

/*
 * Requests one page of search results, sending the query text with the offset and limit. On status
 * 200, the reply's "messages" array becomes MailMessage objects for the profile's login. Until
 * then, and after a failure, getMessages returns an empty list. getOffset reports which page was
 * asked for.
 */
package ru.pelraro.mailbox.cmd.server;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class SearchMessagesCommand extends ServerRequest {

    private final int offset;
    private List<MailMessage> messages = new ArrayList<MailMessage>();

    public SearchMessagesCommand(Context context, BaseMailboxContext mailboxContext, MailboxSearch search, int offset,
            int limit) {
        super(context, mailboxContext, "api/v1/search", "query", search.getQuery(), "offset", String.valueOf(offset),
                "limit", String.valueOf(limit));
        this.offset = offset;
    }

    @Override
    protected void onResponse(Object body) {
        // Replaces the list instead of appending to it, so each command holds only its own page.
        messages = MailMessage.list(((JSONObject) body).optJSONArray("messages"), mailboxContext.getProfile().getLogin());
    }

    public int getOffset() {
        return offset;
    }

    public List<MailMessage> getMessages() {
        return messages;
    }
}

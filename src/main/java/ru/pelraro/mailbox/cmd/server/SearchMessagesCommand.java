package ru.pelraro.mailbox.cmd.server;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/**
 * Loads one page of the mails that match a search.
 */
public class SearchMessagesCommand extends ServerRequest {

    private final MailboxSearch search;
    private final int offset;
    private final List<MailMessage> messages = new ArrayList<MailMessage>();

    public SearchMessagesCommand(Context context, BaseMailboxContext mailboxContext, MailboxSearch search, int offset,
            int limit) {
        super(context, mailboxContext, "api/v1/search", "query", search.getQuery(), "offset", String.valueOf(offset),
                "limit", String.valueOf(limit));
        this.search = search;
        this.offset = offset;
    }

    @Override
    protected void onResponse(Object body) {
        JSONArray found = ((JSONObject) body).optJSONArray("messages");
        for (int i = 0; found != null && i < found.length(); i++) {
            messages.add(new MailMessage(found.optJSONObject(i), mailboxContext.getProfile().getLogin()));
        }
    }

    public MailboxSearch getSearch() {
        return search;
    }

    public int getOffset() {
        return offset;
    }

    public List<MailMessage> getMessages() {
        return messages;
    }
}

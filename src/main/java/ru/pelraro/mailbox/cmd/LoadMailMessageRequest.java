/*
 * Fetches one message by id and parses the reply's JSON body into MailMessageContent. The second
 * constructor starts with cached content and an OK status, and execute then makes no network call.
 * Callers can therefore read getStatus and getMessageContent the same way for both cases.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class LoadMailMessageRequest extends ServerRequest {

    private MailMessageContent messageContent;

    public LoadMailMessageRequest(Context context, BaseMailboxContext mailboxContext, String mailId) {
        super(context, mailboxContext, "api/v1/message", "id", mailId);
    }

    /** A request already answered from the cache. */
    public LoadMailMessageRequest(Context context, BaseMailboxContext mailboxContext, MailMessageContent cached) {
        this(context, mailboxContext, cached.getId());
        messageContent = cached;
        // Status is set here because execute returns early for cached content and would otherwise
        // leave it null.
        setStatus(Status.OK, null);
    }

    @Override
    public void execute() {
        if (messageContent == null) {
            super.execute();
        }
    }

    @Override
    protected void onResponse(Object body) {
        // Runs only on status 200, and the cast requires the body to be a JSON object.
        messageContent = new MailMessageContent((JSONObject) body);
    }

    public MailMessageContent getMessageContent() {
        return messageContent;
    }
}

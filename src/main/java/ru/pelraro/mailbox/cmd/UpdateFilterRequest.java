/*
 * Sends a filter's senders, target folder and mark-read flag, with an empty filter_id when none is
 * given. On status 200 the id from the reply is kept. When the status is CONFLICT, the retained
 * body is read for the names listed under "existing".
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/** Saves a filter; the server refuses it, naming them, when other filters take one of its senders. */
public class UpdateFilterRequest extends ServerRequest {

    private String updatedFilterId;

    public UpdateFilterRequest(Context context, BaseMailboxContext mailboxContext, FilterParameters parameters,
            String filterId) {
        // Senders are joined with commas: ["a@x", "b@y"] becomes "a@x,b@y".
        super(context, mailboxContext, "api/v1/filters/update", "filter_id", filterId == null ? "" : filterId,
                "from", TextUtils.join(",", parameters.getFrom()), "folder", String.valueOf(parameters.getFolderId()),
                "read", String.valueOf(parameters.isMarkRead()));
    }

    @Override
    protected void onResponse(Object body) {
        // optString gives an empty string when the reply has no "id".
        updatedFilterId = ((JSONObject) body).optString("id");
    }

    /** The names of the clashing filters, or null. */
    public List<String> getExistingFilters() {
        // Works because execute keeps the body for non-OK replies. Any other status, a non-object
        // body or a missing array yields null rather than an empty list.
        JSONArray existing = getStatus() == Status.CONFLICT && getBody() instanceof JSONObject
                ? ((JSONObject) getBody()).optJSONArray("existing") : null;
        if (existing == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < existing.length(); i++) {
            // Entries are read by position, so the returned order matches the server's.
            names.add(existing.optString(i));
        }
        return names;
    }

    public String getUpdatedFilterId() {
        return updatedFilterId;
    }
}

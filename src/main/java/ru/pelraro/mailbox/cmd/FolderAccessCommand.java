/*
 * Asks the server to unlock a folder, sending the folder id and password as form fields. On an OK
 * reply the folder is marked unlocked in the mailbox context. A 403 status is reported as
 * FOLDER_ACCESS_DENIED instead of the base class's ERROR_AUTH.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import org.apache.http.HttpStatus;

import ru.pelraro.mailbox.FolderAccessRequest;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class FolderAccessCommand extends ServerRequest {

    private final FolderAccessRequest request;

    public FolderAccessCommand(Context context, BaseMailboxContext mailboxContext, FolderAccessRequest request) {
        // A null folder id is sent as the text "null".
        super(context, mailboxContext, "api/v1/folder/unlock", "folder", String.valueOf(request.getFolderId()),
                "password", request.getPassword());
        this.request = request;
    }

    @Override
    protected void onResponse(Object body) {
        mailboxContext.setUnlocked(request.getFolderId(), true);
    }

    @Override
    protected Status toStatus(int code) {
        return code == HttpStatus.SC_FORBIDDEN ? Status.FOLDER_ACCESS_DENIED : super.toStatus(code);
    }
}

/*
 * Contract for searching mail and downloading attachments. Each call carries an
 * AccessCallBackHolder so an access error found later in the reply can be sent back.
 * CacheEmptyObserver is told when a further page load returns nothing.
 */
package ru.pelraro.mailbox.content;

import android.os.Handler;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.mailbox.cmd.LoadAttachCommand;
import ru.pelraro.mailbox.commands.execution.CommandDispatcher;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;

public interface DataManager {

    void searchMailMessages(AccessCallBackHolder holder, MailboxSearch search, int offset, int limit,
            CommandDispatcher.OnCommandCompleteListener listener);

    /**
     * Returns the command it submitted, so the caller holds the running download.
     */
    LoadAttachCommand loadAttach(AccessCallBackHolder holder, Handler handler, Attach attach, String fromAddress,
            String mailId, String folderForSave, MailboxSyncManager.CommandListener listener);

    interface CacheEmptyObserver {
        void onCacheBecameEmpty();
    }
}

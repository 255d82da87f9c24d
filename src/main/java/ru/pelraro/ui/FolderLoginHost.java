package ru.pelraro.ui;

import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;

public interface FolderLoginHost {

    /** The callback of the access that asked for the password. */
    AccessCallBack getAccessCallBack();

    void onFolderLoginFinished();

    void onFolderAccessCancelled(MailBoxFolder folder);
}

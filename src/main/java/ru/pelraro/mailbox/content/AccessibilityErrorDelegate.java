package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/**
 * Asks the user to unlock a folder; implemented by the host activity.
 */
public interface AccessibilityErrorDelegate {

    void onFolderAccessDenied(MailBoxFolder folder, AccessCallBack callBack);
}

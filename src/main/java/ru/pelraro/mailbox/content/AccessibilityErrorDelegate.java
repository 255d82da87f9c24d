/*
 * Receives a locked folder from SimpleAccessor, along with the callback to answer once access is
 * settled.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

public interface AccessibilityErrorDelegate {

    void onFolderAccessDenied(MailBoxFolder folder, AccessCallBack callBack);
}

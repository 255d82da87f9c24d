package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/** A folder is locked, or (no folder) the server no longer accepts the account. */
public class AccessibilityException extends Exception {

    private static final long serialVersionUID = 1L;
    private final MailBoxFolder folder;

    public AccessibilityException(MailBoxFolder folder) {
        super("Folder is locked: " + folder.getName());
        this.folder = folder;
    }

    public AccessibilityException(String message) {
        super(message);
        this.folder = null;
    }

    public MailBoxFolder getFolder() {
        return folder;
    }
}

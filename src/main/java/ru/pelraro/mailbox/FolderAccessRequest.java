/*
 * Pairs a folder id with the password used to unlock it. FolderAccessCommand sends both as form
 * fields.
 */
package ru.pelraro.mailbox;

public class FolderAccessRequest {

    private final Long folderId;
    private final String password;

    public FolderAccessRequest(Long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public Long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Serializable holder for one new-mail push: message id, subject, sender, date, folder id and
 * account.
 */
package ru.pelraro.util.gcm;

import java.io.Serializable;

public class NewMailPush implements Serializable {

    private static final long serialVersionUID = 1L;
    public String messageId;
    public String subject;
    public String from;
    public long date;
    public long folderId;
    public String account;
}

/*
 * Login and password for one mail account, serializable so it can be passed along; isValid
 * requires both to be non-empty.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

import android.text.TextUtils;

public class MailboxProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String login;
    private final String password;

    public MailboxProfile(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null as empty, so a profile with a null password, such as the
        // one contextOf builds for an unknown login, is not valid.
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }
}

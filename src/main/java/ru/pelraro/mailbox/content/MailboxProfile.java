package ru.pelraro.mailbox.content;

import java.io.Serializable;

import android.text.TextUtils;

/**
 * A mail account: its login and stored password, as kept by the host's AccountManager.
 */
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

    /**
     * An account can sign in only with a login and a stored password.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }
}

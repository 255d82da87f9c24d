/*
 * Serializable holder of one search text. SearchMessagesCommand sends it as the query field.
 */
package ru.pelraro.mailbox;

import java.io.Serializable;

public class MailboxSearch implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String query;

    public MailboxSearch(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}

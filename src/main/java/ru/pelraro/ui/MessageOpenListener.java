/*
 * Receives the mail message that the user selected to open.
 */
package ru.pelraro.ui;

import ru.pelraro.mailbox.content.MailMessage;

public interface MessageOpenListener {

    void onMessageSelected(MailMessage message);
}

/*
 * Lets a mail view report a loaded message and request contact details.
 */
package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;

public interface MailViewCallbacks {

    void onMessageLoaded(String mailId);

    void showContactInfo(ContactInfoFragment.ContactInfo contactInfo);
}

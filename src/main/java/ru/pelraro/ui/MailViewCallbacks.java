package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;

/**
 * What a shown mail asks of its activity.
 */
public interface MailViewCallbacks {

    void onMessageLoaded(String mailId);

    void showContactInfo(ContactInfoFragment.ContactInfo contactInfo);
}

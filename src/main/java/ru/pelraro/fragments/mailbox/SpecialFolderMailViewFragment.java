package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

/**
 * Shows a mail of the newsletters folder (500000). Such mails go to many readers, so only the
 * sender is shown: To and Cc stay hidden and there is no button to show them.
 */
public class SpecialFolderMailViewFragment extends MailViewFragment {

    @Override
    protected void fillAddresses(HeaderInfo<?> headerInfo, boolean showContacts) {
        fillAddressBlock(getFromBlock(), headerInfo.getFromFull2(), R.string.mailbox_from);
    }
}

package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

/** A mail of the newsletters folder (500000): only the sender is shown, To and Cc stay hidden. */
public class SpecialFolderMailViewFragment extends MailViewFragment {

    @Override
    protected void fillAddresses(HeaderInfo<?> headerInfo, boolean showContacts) {
        fillAddressBlock(getFromBlock(), headerInfo.getFromFull(), R.string.mailbox_from);
    }
}

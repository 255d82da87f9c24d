package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * An entry of the account list in the folder menu.
 */
public class VirtualAccount<T extends MailboxProfile> {

    private final T profile;

    public VirtualAccount(T profile) {
        this.profile = profile;
    }

    public T getProfile() {
        return profile;
    }

    public void switchVirtualAccount(CommonDataManager dataManager) {
        dataManager.setAccount(profile);
    }
}

/*
 * Holds one profile and makes it the data manager's current account, which clears the manager's
 * cache and reloads the folder list.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class VirtualAccount<T extends MailboxProfile> {

    private final T profile;

    public VirtualAccount(T profile) {
        this.profile = profile;
    }

    public void switchVirtualAccount(CommonDataManager dataManager) {
        dataManager.setAccount(profile);
    }
}

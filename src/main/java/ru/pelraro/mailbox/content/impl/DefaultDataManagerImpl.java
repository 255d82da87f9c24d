/*
 * Lists the device's accounts of ACCOUNT_TYPE from AccountManager as MailboxProfile objects, each
 * built from the account name and its stored password. The default profile and the next-profile
 * lookup both rebuild that list on each call, so they follow the order AccountManager returns.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.ArrayList;
import java.util.List;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ru.pelraro.mailbox.content.MailboxProfile;

public class DefaultDataManagerImpl extends CommonDataManager {

    public static final String ACCOUNT_TYPE = "com.my.mail";

    public DefaultDataManagerImpl(Context context) {
        super(context);
    }

    @Override
    public List<MailboxProfile> getAccounts() {
        AccountManager manager = AccountManager.get(context);
        List<MailboxProfile> profiles = new ArrayList<MailboxProfile>();
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            profiles.add(new MailboxProfile(account.name, manager.getPassword(account)));
        }
        return profiles;
    }

    @Override
    protected MailboxProfile getDefaultProfile() {
        List<MailboxProfile> profiles = getAccounts();
        // Null when no account of this type exists.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /** The account after the current one, or null. */
    public MailboxProfile getNextMailboxProfile() {
        List<MailboxProfile> profiles = getAccounts();
        String current = getMailboxContext().getProfile().getLogin();
        // Stops one short of the end, so the last account has no successor: with a, b, c and b
        // current the result is c; with c current, or a login not listed, it is null.
        for (int i = 0; i < profiles.size() - 1; i++) {
            if (profiles.get(i).getLogin().equals(current)) {
                return profiles.get(i + 1);
            }
        }
        return null;
    }
}

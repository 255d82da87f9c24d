/*
 * Holds the list of messages a mail pager shows and makes one MailViewFragment per position from
 * that message's header info. Lookups by mail id scan the list in order. getItemPosition maps a
 * page fragment back to its mail's current index, so that a pager can drop pages whose mail was
 * removed.
 */
package ru.pelraro.fragments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.mailbox.content.MailMessage;

public class MailPageFactory {

    private List<MailMessage> messages = new ArrayList<MailMessage>();

    public MailPageFactory(FragmentManager manager, HeaderInfo<?> headerInfo) {
    }

    public void setMessages(List<MailMessage> messages) {
        // The list is kept, not copied, so remove also changes the caller's list, and that list
        // has to be mutable.
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }

    public Fragment createFragment(int position) {
        return MailViewFragment.newInstance(getHeaderInfo(position));
    }

    public HeaderInfo<?> getHeaderInfo(int position) {
        return new MailViewFragment.MailMessageHeaderInfo(messages.get(position));
    }

    public int indexOf(String mailId) {
        for (int i = 0; i < messages.size(); i++) {
            // The first match wins, so with duplicate ids the earlier index is returned.
            if (messages.get(i).getId().equals(mailId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String mailId) {
        return indexOf(mailId) >= 0;
    }

    public void remove(String mailId) {
        int index = indexOf(mailId);
        if (index >= 0) {
            messages.remove(index);
        }
    }

    /** Where the mail a page fragment shows now sits; POSITION_NONE once it is gone. */
    public int getItemPosition(Object fragment) {
        int index = fragment instanceof MailViewFragment
                ? indexOf(((MailViewFragment) fragment).getHeaderInfo().getId()) : -1;
        // POSITION_NONE makes the pager remove the page. A fragment whose mail now sits at index 3
        // gets 3, and one whose mail was removed, or any fragment that is not a MailViewFragment,
        // gets POSITION_NONE.
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }
}

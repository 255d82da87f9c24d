/*
 * Lists mailbox profiles with one text line per row showing the profile's login, and passes a tap
 * on a row to the listener given at construction. setAccounts replaces the whole content with the
 * list it is given.
 */
package ru.pelraro.fragments.settings;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.mailbox.content.MailboxProfile;

public class AccountsAdapter extends ArrayAdapter<MailboxProfile> {

    public interface AccountSelectListener {
        void onAccountSelected(MailboxProfile profile);
    }

    private final AccountSelectListener listener;

    public AccountsAdapter(FragmentActivity activity, List<MailboxProfile> accounts, AccountSelectListener listener) {
        // The single-text layout makes super.getView return a TextView, which the cast in getView
        // relies on.
        super(activity, android.R.layout.simple_list_item_1, accounts);
        this.listener = listener;
    }

    public void setAccounts(List<MailboxProfile> accounts) {
        clear();
        addAll(accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        final MailboxProfile profile = getItem(position);
        view.setText(profile.getLogin());
        // A new listener is set on every bind, because a recycled row would otherwise keep
        // reporting the profile it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountSelected(profile);
            }
        });
        return view;
    }
}

package ru.pelraro.fragments.settings;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Rows of account logins; tapping one tells the AccountSelectListener.
 */
public class AccountsAdapter extends BaseAdapter {

    public interface AccountSelectListener {
        void onAccountSelected(MailboxProfile profile);
    }

    private final FragmentActivity activity;
    private final AccountSelectListener listener;
    private List<MailboxProfile> accounts;

    public AccountsAdapter(FragmentActivity activity, List<MailboxProfile> accounts, AccountSelectListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    public void setAccounts(List<MailboxProfile> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public MailboxProfile getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final MailboxProfile profile = getItem(position);
        view.setText(profile.getLogin());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountSelected(profile);
            }
        });
        return view;
    }
}

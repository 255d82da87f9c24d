package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.contacts.Contact;
import ru.pelraro.util.contacts.ContactParser;

/**
 * The mails found by a search, in the order found: sender, subject and date.
 */
public class SearchResultsAdapter extends BaseAdapter {

    private final Context context;
    private final List<MailMessage> results = new ArrayList<MailMessage>();

    public SearchResultsAdapter(Context context) {
        this.context = context;
    }

    public void addResults(List<MailMessage> messages) {
        results.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public MailMessage getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.read_search_item, parent, false);
        MailMessage message = results.get(position);
        ((TextView) view.findViewById(R.id.read_search_from)).setText(senderOf(message.mFromFull));
        ((TextView) view.findViewById(R.id.read_search_subject)).setText(message.getSubject().length() > 0
                ? message.getSubject() : context.getString(R.string.mailbox_mailmessage_empty_subject));
        ((TextView) view.findViewById(R.id.read_search_date)).setText(
                DateFormatter.getInstance().format(message.getmDate().getTime(), context));
        return view;
    }

    /** The sender's name, else the address; the raw field when nothing parses. */
    private static String senderOf(String from) {
        for (Contact contact : ContactParser.parse(from)) {
            String name = contact.getName();
            return name != null && name.trim().length() > 0 ? name : contact.getEmail();
        }
        return from;
    }
}

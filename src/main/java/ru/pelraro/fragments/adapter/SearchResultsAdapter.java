/*
 * Lists mails found by a search, one row each with sender name, subject and date. The ArrayAdapter
 * starts empty and only grows as pages of results are appended through addResults.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.contacts.ContactParser;

public class SearchResultsAdapter extends ArrayAdapter<MailMessage> {

    public SearchResultsAdapter(Context context) {
        // The layout resource 0 is never used, because getView is overridden and inflates its own
        // row.
        super(context, 0, new ArrayList<MailMessage>());
    }

    public void addResults(List<MailMessage> messages) {
        addAll(messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Reuses the recycled row when the list passes one; otherwise it inflates read_search_item
        // without attaching it, since the ListView attaches rows itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.read_search_item, parent, false);
        // An empty subject shows the placeholder string rather than a blank line.
        MailMessage message = getItem(position);
        ((TextView) view.findViewById(R.id.read_search_from)).setText(ContactParser.senderName(message.mFromFull));
        ((TextView) view.findViewById(R.id.read_search_subject)).setText(message.getSubject().length() > 0
                ? message.getSubject() : context.getString(R.string.mailbox_mailmessage_empty_subject));
        ((TextView) view.findViewById(R.id.read_search_date)).setText(
                DateFormatter.getInstance().format(message.getDate().getTime(), context));
        return view;
    }
}

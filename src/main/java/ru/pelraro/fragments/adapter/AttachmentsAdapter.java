/*
 * A list adapter that shows each attachment's file name and size text in read_attach_item rows,
 * reusing recycled rows.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.attachments.Attach;

public class AttachmentsAdapter<T> extends ArrayAdapter<Attach> {

    public AttachmentsAdapter(Context context, List<Attach> attaches) {
        // Resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, attaches);
    }

    @SuppressWarnings("unchecked")
    public T getItemAt(int position) {
        return (T) getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.read_attach_item, parent, false);
        Attach attach = getItem(position);
        ((TextView) view.findViewById(R.id.read_attach_name)).setText(attach.getFileName());
        ((TextView) view.findViewById(R.id.read_attach_size)).setText(attach.getSizeText(getContext()));
        return view;
    }
}

package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.attachments.Attach;

/**
 * The attachments of a shown mail: file name and size.
 */
public class AttachmentsAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<Attach> attaches;

    public AttachmentsAdapter(Context context, List<Attach> attaches) {
        this.context = context;
        this.attaches = attaches;
    }

    @SuppressWarnings("unchecked")
    public T getItemAt(int position) {
        return (T) attaches.get(position);
    }

    @Override
    public int getCount() {
        return attaches.size();
    }

    @Override
    public Object getItem(int position) {
        return attaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.read_attach_item, parent, false);
        Attach attach = attaches.get(position);
        ((TextView) view.findViewById(R.id.read_attach_name)).setText(attach.getFileName());
        ((TextView) view.findViewById(R.id.read_attach_size)).setText(attach.getSizeText(context));
        return view;
    }
}

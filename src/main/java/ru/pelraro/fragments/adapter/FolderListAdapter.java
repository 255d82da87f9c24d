/*
 * Reads the folders from the application's data manager at construction and in loadContent.
 * setFolders keeps those whose id is in the allowed list, or all of them when the list is null, in
 * the given order. Each row shows the folder's name for this context and an unread badge that is
 * hidden at zero.
 */
package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/** Folders with their unread counts; only the allowed ones when a list of ids is given. */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null means no filtering; an empty list hides every folder.
     */
    private final List<Long> allowedFolders;
    private List<MailBoxFolder> folders = new ArrayList<MailBoxFolder>();

    public FolderListAdapter(Context context, AccessCallBackHolder holder, List<Long> allowedFolders)
            throws AccessibilityException {
        this.context = context;
        this.allowedFolders = allowedFolders;
        loadContent(holder);
    }

    public void setFolders(List<MailBoxFolder> folders) {
        // A fresh list on each call, so the caller's list is neither changed nor kept.
        this.folders = new ArrayList<MailBoxFolder>();
        for (MailBoxFolder folder : folders) {
            // contains compares with equals, so ids are matched by value, not by identity.
            if (allowedFolders == null || allowedFolders.contains(folder.getId())) {
                this.folders.add(folder);
            }
        }
    }

    /**
     * The holder is not used, since the folders come straight from the data manager. Neither this
     * nor setFolders notifies observers, so a caller refreshing after construction has to call
     * notifyDataSetChanged.
     */
    public void loadContent(AccessCallBackHolder holder) throws AccessibilityException {
        setFolders(((MailApplication) context.getApplicationContext()).getDataManager().getFolders());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public MailBoxFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the folder id rather than the position, so item clicks report folder ids.
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.main_folder_item,
                parent, false);
        MailBoxFolder folder = getItem(position);
        ((TextView) view.findViewById(R.id.main_folder_name)).setText(folder.getName(context));
        TextView unread = (TextView) view.findViewById(R.id.main_folder_unread);
        unread.setText(String.valueOf(folder.getUnreadCount()));
        // A count of 0 hides the badge and any positive count shows it; a recycled row is always
        // reset here.
        unread.setVisibility(folder.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}

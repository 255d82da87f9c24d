/*
 * A list adapter for the mail headers of the data manager's current folder and profile. reload
 * reads the headers through the accessor, emptying and invalidating the list first when the folder
 * or profile has changed; between register and unregister, the observer reloads on mail or folder
 * changes. loadMore asks for the headers after the current count and passes this adapter as the
 * observer for an exhausted cache. A failed access or a failed request turns loadingAllowed off
 * until setLoadingAllowed(true) is called.
 */
package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.commands.execution.CommandDispatcher;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.contacts.ContactParser;

/** The cached mail headers of the current folder; follows the data manager while registered. */
public class PagedMessagesAdapter extends BaseAdapter implements DataManager.CacheEmptyObserver {

    private final Context context;
    private final CommonDataManager dataManager;
    private final SimpleAccessor accessor;
    private List<MailMessage> messages = new ArrayList<MailMessage>();
    /**
     * -1 makes the first reload count as another folder, unless the current id is also -1 and no
     * profile is set.
     */
    private long folderId = -1;
    /**
     * Compared by reference, so a new profile object counts as another account even when it holds
     * the same data.
     */
    private MailboxProfile profile;
    private boolean loadingAllowed = true;

    /**
     * Listens to the MAILS and FOLDERS resources, but is told nothing until register adds it to
     * the data manager.
     */
    private final ResourceObserver observer = new ResourceObserver(CommonDataManager.MAILS, CommonDataManager.FOLDERS) {
        @Override
        public void onChanged() {
            reload();
        }
    };

    /**
     * One shared runnable, given to accessRetrying as the failure action of both reload and
     * loadMore.
     */
    private final Runnable accessFailed = new Runnable() {
        @Override
        public void run() {
            onAccessFailed();
        }
    };

    public PagedMessagesAdapter(Context context, CommonDataManager dataManager, SimpleAccessor accessor) {
        this.context = context;
        this.dataManager = dataManager;
        this.accessor = accessor;
        // Runs in the constructor, so the first headers are read before any list view is attached.
        reload();
    }

    public void register() {
        dataManager.registerObserver(observer);
    }

    public void unregister() {
        dataManager.unregisterObserver(observer);
    }

    /** Another folder or account starts the list anew (invalidated), so its first page is asked for. */
    public void reload() {
        accessor.accessRetrying(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                long current = dataManager.getCurrentFolderId();
                MailboxProfile currentProfile = dataManager.getMailboxContext().getProfile();
                // Folder ids are compared by value and profiles by reference.
                boolean other = current != folderId || currentProfile != profile;
                folderId = current;
                profile = currentProfile;
                if (other) {
                    // Emptied and invalidated first, so the list drops the old folder's rows; a
                    // wrapping LoadMoreAdapter resets its load state on this invalidation.
                    messages = new ArrayList<MailMessage>();
                    notifyDataSetInvalidated();
                }
                // Replaces the whole list with the folder's headers from the data manager, and the
                // change notice then redraws the rows.
                messages = dataManager.getMailHeaders(holder, current);
                notifyDataSetChanged();
            }
        }, accessFailed);
    }

    public boolean isLoadingAllowed() {
        return loadingAllowed;
    }

    public void setLoadingAllowed(boolean loadingAllowed) {
        // Only stores the flag; a caller that changes it has to refresh the list itself.
        this.loadingAllowed = loadingAllowed;
    }

    /** Asks for the page after the loaded headers. A failed request stops loading until a retry. */
    public void loadMore(int position) {
        final CommandDispatcher.OnCommandCompleteListener listener = new CommandDispatcher.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(BaseCommand command) {
                // The completed command is cast to ServerRequest; any status other than OK stops
                // loading, just as a failed access does.
                if (((ServerRequest) command).getStatus() != ServerRequest.Status.OK) {
                    onAccessFailed();
                }
            }
        };
        accessor.accessRetrying(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                // getCount() is the offset, so with 50 headers loaded the next page starts at 50;
                // this adapter is passed as the observer told when the server has no more.
                dataManager.getMailHeader(holder, dataManager.getCurrentFolderId(), getCount(),
                        PagedMessagesAdapter.this, listener);
            }
        }, accessFailed);
    }

    public void onAccessFailed() {
        // Loading stays off until setLoadingAllowed(true), and the refresh lets the list show that
        // state.
        setLoadingAllowed(false);
        notifyDataSetChanged();
    }

    /** The server has no more headers: the wrapping adapter checks the folder total again. */
    @Override
    public void onCacheBecameEmpty() {
        // The header list itself is unchanged; only observers are told to recount.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MailMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.main_mail_item,
                parent, false);
        MailMessage message = getItem(position);
        // New mail is shown in bold in both the sender and the subject.
        int style = message.isNew() ? Typeface.BOLD : Typeface.NORMAL;
        TextView from = (TextView) view.findViewById(R.id.main_mail_from);
        from.setText(ContactParser.senderName(message.mFromFull));
        from.setTypeface(null, style);
        TextView subject = (TextView) view.findViewById(R.id.main_mail_subject);
        // A null or empty subject shows the placeholder string instead.
        subject.setText(TextUtils.isEmpty(message.getSubject())
                ? context.getString(R.string.mailbox_mailmessage_empty_subject) : message.getSubject());
        subject.setTypeface(null, style);
        ((TextView) view.findViewById(R.id.main_mail_date)).setText(DateFormatter.getInstance().format(
                message.getDate().getTime(), context));
        // Set on every bind, so a recycled row never keeps the flag of the message it showed
        // before.
        view.findViewById(R.id.main_mail_flag).setVisibility(message.isFlagged() ? View.VISIBLE : View.GONE);
        return view;
    }
}

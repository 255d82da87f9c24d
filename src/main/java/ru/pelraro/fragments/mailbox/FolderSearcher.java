/*
 * Filters the data manager's folders to those whose shown name contains the query, lowercasing
 * both in the default locale. The scan runs on the calling thread, and only the delivery of the
 * matches is posted to the main thread.
 */
package ru.pelraro.fragments.mailbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/** Finds the current account's folders whose shown name contains a text, ignoring case. */
public class FolderSearcher {

    public interface Callback {
        void onFoldersFound(List<MailBoxFolder> folders);
    }

    private final Context context;
    private final Callback callback;

    public FolderSearcher(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The callback gets the folders found on the main thread. */
    public void search(String query) {
        // An empty query is contained in every name, so it returns all folders.
        String text = query.toLowerCase(Locale.getDefault());
        final List<MailBoxFolder> found = new ArrayList<MailBoxFolder>();
        for (MailBoxFolder folder : ((MailApplication) context.getApplicationContext()).getDataManager().getFolders()) {
            if (folder.getName(context).toLowerCase(Locale.getDefault()).contains(text)) {
                found.add(folder);
            }
        }
        // Because the delivery is posted, the callback runs later even when search is called on
        // the main thread, never inside search itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFoldersFound(found);
            }
        });
    }
}

/*
 * Static helpers for one attachments directory, kept under the app's external files directory when
 * it exists and under internal files otherwise. A file counts as cached only when it exists with
 * exactly the expected size.
 */
package ru.pelraro.mailbox.attachments;

import java.io.File;

import android.content.Context;

/** Downloaded attachments: one folder per account, sender and part. */
public final class AttachmentsStorage {

    private AttachmentsStorage() {
    }

    private static File getRoot(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        return new File(external != null ? external : context.getFilesDir(), "attachments");
    }

    public static File getAttachFolder(Context context, String login, String fromAddress, String partId) {
        // String.valueOf turns a null sender into a folder named "null" instead of failing.
        return new File(new File(new File(getRoot(context), login), String.valueOf(fromAddress)), partId);
    }

    public static boolean isAttachCached(Context context, String login, String fromAddress, Attach attach) {
        File file = new File(getAttachFolder(context, login, fromAddress, attach.getPartId()), attach.getFileName());
        // The length check rejects a partial file: a 1000-byte attach with a 600-byte file on disk
        // is not cached.
        return file.isFile() && file.length() == attach.getSize();
    }

    public static boolean isStorageAvailable(Context context) {
        File root = getRoot(context);
        // mkdirs runs only when the directory is missing, and false means it could not be created.
        return root.isDirectory() || root.mkdirs();
    }

    public static long getAvailableSpace(Context context) {
        return getRoot(context).getUsableSpace();
    }
}

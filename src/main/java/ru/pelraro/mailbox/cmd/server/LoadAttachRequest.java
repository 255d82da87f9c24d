/*
 * Downloads one attachment part through ServerRequest's non-JSON path, writing each chunk to two
 * files at once under the attach's file name. After each chunk, a message with the bytes so far
 * and the total is sent to the handler if there is one. file is assigned only after the loop ends,
 * and the finally block treats null as failure and removes both copies. getFile returns the
 * attach-folder copy and getFolder the other folder's path.
 */
package ru.pelraro.mailbox.cmd.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.os.Handler;

import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/**
 * Downloads an attachment into a folder and into its attach folder, reporting the bytes written to the handler
 * (what = 1); a download that fails or is cancelled leaves neither file.
 */
public class LoadAttachRequest extends ServerRequest {

    private final Handler handler;
    private final Attach attach;
    private final File folder;
    private final File attachFolder;
    private File file;

    public LoadAttachRequest(Context context, BaseMailboxContext mailboxContext, Handler handler, Attach attach,
            String mailId, File folder, File attachFolder) {
        super(context, mailboxContext, "api/v1/attach", "id", mailId, "part", attach.getPartId());
        this.handler = handler;
        this.attach = attach;
        this.folder = folder;
        this.attachFolder = attachFolder;
    }

    @Override
    protected void onData(InputStream in, long length) throws IOException {
        // The results of mkdirs are ignored; if a folder cannot be made, the FileOutputStream
        // below throws, and execute reports ERROR_CONNECTION_TIMEOUT.
        folder.mkdirs();
        attachFolder.mkdirs();
        File saved = new File(folder, attach.getFileName());
        File cached = new File(attachFolder, attach.getFileName());
        OutputStream out = new FileOutputStream(saved);
        OutputStream cache = new FileOutputStream(cached);
        try {
            byte[] buffer = new byte[8192];
            long loaded = 0;
            for (int read; (read = in.read(buffer)) != -1; ) {
                // Cancellation is checked after each read, so a cancel stops the download within
                // one chunk, and the thrown IOException triggers the cleanup below.
                if (isCancelled()) {
                    throw new IOException("Cancelled");
                }
                out.write(buffer, 0, read);
                cache.write(buffer, 0, read);
                loaded += read;
                if (handler != null) {
                    // One message per chunk: with full 8192-byte reads, a 20000-byte file gives
                    // three messages, with loaded at 8192, 16384 and 20000.
                    handler.obtainMessage(1, new Progress(attach, loaded, length)).sendToTarget();
                }
            }
            // Set only after the last chunk is written, so an exception in any read or write
            // leaves it null.
            file = cached;
        } finally {
            out.close();
            cache.close();
            // Null here means the loop did not finish, so both partial copies are deleted.
            if (file == null) {
                saved.delete();
                cached.delete();
            }
        }
    }

    /** The downloaded file in the attach folder, where a later open finds it. */
    public File getFile() {
        return file;
    }

    /**
     * The absolute path of the chosen folder, not of the downloaded file.
     */
    public String getFolder() {
        return folder.getAbsolutePath();
    }

    /**
     * Immutable snapshot sent as the message object. total is the length given to onData, so it
     * can be -1 while loaded keeps growing.
     */
    public static class Progress {

        private final Attach attach;
        private final long loaded;
        private final long total;

        Progress(Attach attach, long loaded, long total) {
            this.attach = attach;
            this.loaded = loaded;
            this.total = total;
        }

        public Attach getAttach() {
            return attach;
        }

        public long getLoaded() {
            return loaded;
        }

        public long getTotal() {
            return total;
        }
    }
}

package ru.pelraro.mailbox.cmd.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import org.json.JSONObject;

import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/** Downloads an attachment into a folder, reporting progress to the handler (what = 1). */
public class LoadAttachRequest extends ServerRequest {

    private final Handler handler;
    private final Attach attach;
    private final File folder;
    private File file;

    public LoadAttachRequest(Context context, BaseMailboxContext mailboxContext, Handler handler, Attach attach,
            String mailId, File folder) {
        super(context, mailboxContext, "api/v1/attach", "id", mailId, "part", attach.getPartId());
        this.handler = handler;
        this.attach = attach;
        this.folder = folder;
    }

    @Override
    protected void onRead(long loaded, long length) throws IOException {
        if (isCancelled()) {
            throw new IOException("Cancelled");
        }
        if (handler != null) {
            handler.obtainMessage(1, new Progress(attach, loaded, length)).sendToTarget();
        }
    }

    @Override
    protected void onResponse(Object body) throws IOException {
        byte[] data = Base64.decode(((JSONObject) body).optString("data"), Base64.DEFAULT);
        folder.mkdirs();
        File target = new File(folder, attach.getFileName());
        FileOutputStream out = new FileOutputStream(target);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        file = target;
    }

    public File getFile() {
        return file;
    }

    public String getFolder() {
        return folder.getAbsolutePath();
    }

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

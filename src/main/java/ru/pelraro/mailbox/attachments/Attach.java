/*
 * Describes one attachment from a JSON object with "part", "name", "type" and "size" fields. The
 * opt getters turn missing fields into empty strings and a size of 0. The part id selects what
 * LoadAttachRequest downloads, and the size lets AttachmentsStorage check a cached file's length.
 */
package ru.pelraro.mailbox.attachments;

import java.io.Serializable;

import android.content.Context;
import android.text.format.Formatter;

import org.json.JSONObject;

public class Attach implements AttachEntry, Serializable {

    private static final long serialVersionUID = 1L;
    private final String partId;
    private final String fileName;
    private final String type;
    private final long size;

    public Attach(JSONObject json) {
        partId = json.optString("part");
        fileName = json.optString("name");
        type = json.optString("type");
        size = json.optLong("size");
    }

    public String getPartId() {
        return partId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    @Override
    public long getSize() {
        return size;
    }

    public CharSequence getSizeText(Context context) {
        return formatSize(size, context);
    }

    /**
     * Static, so a byte count can be shown as readable text without an Attach instance.
     */
    public static String formatSize(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }
}

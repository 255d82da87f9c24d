package ru.pelraro.util;

import java.io.File;

import android.net.Uri;
import android.webkit.MimeTypeMap;

public final class FileUtils {

    private FileUtils() {
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }

    /** The MIME type by the file's extension; the fallback when it is unknown and allowed. */
    public static String getMimeType(File file, boolean allowFallback, String fallback) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null && allowFallback ? (fallback == null ? "*/*" : fallback) : type;
    }
}

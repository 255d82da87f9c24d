/*
 * Immutable serializable value holding a list of sender strings, a folder id and a mark-read flag,
 * all set once in the constructor. The list is stored as given, not copied.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.List;

public class FilterParameters implements Serializable {

    private static final long serialVersionUID = 1L;
    private final List<String> from;
    private final long folderId;
    private final boolean markRead;

    public FilterParameters(List<String> from, long folderId, boolean markRead) {
        this.from = from;
        this.folderId = folderId;
        this.markRead = markRead;
    }

    public List<String> getFrom() {
        return from;
    }

    public long getFolderId() {
        return folderId;
    }

    public boolean isMarkRead() {
        return markRead;
    }
}

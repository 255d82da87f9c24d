/*
 * A DataSetObserver tagged with the MIME types given at construction; observes is an exact,
 * case-sensitive match against that list.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.Arrays;
import java.util.List;

import android.database.DataSetObserver;

public class ResourceObserver extends DataSetObserver {

    private final List<String> mimeTypes;

    public ResourceObserver(String... mimeTypes) {
        this.mimeTypes = Arrays.asList(mimeTypes);
    }

    public boolean observes(String mimeType) {
        return mimeTypes.contains(mimeType);
    }
}

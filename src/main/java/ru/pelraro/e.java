package ru.pelraro;

import android.net.Uri;

/**
 * Host provider of the registration requests: gives the base address the request paths are
 * appended to.
 */
public interface e {

    /** A fresh builder of the base address. */
    Uri.Builder a();
}

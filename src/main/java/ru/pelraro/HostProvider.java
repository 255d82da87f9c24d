package ru.pelraro;

import android.net.Uri;

/** Host provider of the registration requests. */
public interface HostProvider {

    Uri.Builder newUriBuilder();
}

package ru.pelraro.a;

import com.my.mail.R;

/** Resource ids handed to the registration host provider ({@link ru.pelraro.h}). */
public final class b {

    public static final class i {
        /** Preference key of the server base URL. */
        public static final int bR = R.string.reg_server_url_key;
        /** Default server base URL (the same default as the mail API). */
        public static final int bQ = R.string.reg_server_url;
    }
}

package ru.pelraro.a;

import com.my.mail.R;

/** Resource ids handed to the registration host provider ({@link ru.pelraro.PreferenceHostProvider}). */
public final class b {

    public static final class i {
        public static final int bR = R.string.reg_server_url_key;
        public static final int bQ = R.string.reg_server_url;
    }
}

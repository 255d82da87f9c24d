package ru.pelraro.auth.request;

/** An HTTP reply: its status code and its body text. */
public class z {

    private final int mCode;
    private final String mBody;

    public z(int code, String body) {
        mCode = code;
        mBody = body;
    }

    /** HTTP status code. */
    public int a() {
        return mCode;
    }

    /** Body text. */
    public String c() {
        return mBody;
    }
}

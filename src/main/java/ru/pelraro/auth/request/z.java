package ru.pelraro.auth.request;

public class z {

    private final int mCode;
    private final String mBody;

    public z(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int a() {
        return mCode;
    }

    public String c() {
        return mBody;
    }
}

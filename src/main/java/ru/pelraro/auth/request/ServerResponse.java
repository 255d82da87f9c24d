/*
 * An immutable pair of the HTTP status code and the reply text that HttpPostRequest has read.
 */
package ru.pelraro.auth.request;

public class ServerResponse {

    private final int mCode;
    private final String mBody;

    public ServerResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }
}

/*
 * Final request of the secret sign-up chain: posts with no body to the cookie URL returned by
 * CheckCaptchaCmd and keeps the reply's body string. Success needs both an HTTP 200 and a JSON
 * status of 200.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.HttpPostRequest;
import ru.pelraro.auth.request.ServerResponse;
import ru.pelraro.HostProvider;

/** Last secret sign-up step: the cookie URL's reply body is the new account's session cookie. */
public class CookieRequest extends HttpPostRequest implements SecretCommandExecution {

    private final String mCookieUrl;
    private String mMpopCookie;

    public CookieRequest(Context context, HostProvider hostProvider, String cookieUrl) {
        super(hostProvider);
        mCookieUrl = cookieUrl;
    }

    @Override
    protected Uri createUrl( HostProvider provider) {
        // appendEncodedPath keeps the URL's existing percent-escapes instead of encoding them
        // again, and each slash in it starts a new segment under the base URI.
        return provider.newUriBuilder().appendEncodedPath(mCookieUrl).build();
    }

    @Override
    protected StringEntity createBody() {
        return null;
    }

    @Override
    protected void processResponse(ServerResponse response) {
        if (response.getCode() != HttpStatus.SC_OK) {
            // Transport-level failure: a non-200 HTTP code is reported as IO_ERROR, kept apart
            // from a server-side refusal.
            setStatus(Request.ResponseStatus.IO_ERROR);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            // A JSON status other than 200, or a body that is not JSON, gives ERROR and leaves the
            // cookie null.
            if (jsonObject.getInt("status") == HttpStatus.SC_OK) {
                mMpopCookie = jsonObject.getString("body");
                setStatus(Request.ResponseStatus.OK);
            } else {
                setStatus(Request.ResponseStatus.ERROR);
            }
        } catch (JSONException e) {
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    @Override
    public void onExecuteCommand(SecretVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    public String getMpopCookie() {
        return mMpopCookie;
    }
}

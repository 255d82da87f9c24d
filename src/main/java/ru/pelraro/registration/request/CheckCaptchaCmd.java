/*
 * Posts the account id, captcha session cookie and typed captcha from AccountData as a UTF-8 form
 * to api/v1/captcha/check under the host provider's base URI. A good reply is read as JSON and its
 * body string kept as the cookie URL; an error reply is mapped into a list of ErrorValues. Either
 * way the outcome is set as the request status, so callers check that before reading getCookieUrl
 * or getErrorList.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.ServerResponse;
import ru.pelraro.HostProvider;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorValues;

/**
 * Secret sign-up step after RegQstCmd: checks the typed captcha. The OK reply's body is the cookie
 * URL (relative to the server base URL) that CookieRequest fetches.
 */
public class CheckCaptchaCmd extends RegServerRequest implements SecretCommandExecution {

    private final AccountData mAccountData;
    private List<ErrorValues> mErrorList;
    private String mCookieUrl;

    public CheckCaptchaCmd(AccountData aData, Context context, Bundle bundle) {
        super(aData, context, bundle);
        mAccountData = aData;
    }

    @Override
    protected StringEntity createBody() throws UnsupportedEncodingException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Field names id, cookie and captcha are the server's form keys; values are read from
        // AccountData when the body is built, not when the command is created.
        list.add(new BasicNameValuePair("id", mAccountData.getId()));
        list.add(new BasicNameValuePair("cookie", mAccountData.getCookie()));
        list.add(new BasicNameValuePair("captcha", mAccountData.getCaptcha()));
        return new UrlEncodedFormEntity(list, HTTP.UTF_8);
    }

    @Override
    protected Uri createUrl( HostProvider provider) {
        return provider.newUriBuilder().appendPath("api").appendPath("v1").appendPath("captcha").appendPath("check").build();
    }

    @Override
    protected void onRespOk(ServerResponse response) {
        try {
            // A reply that is not JSON or lacks a body string turns an OK response into ERROR with
            // no cookie URL.
            mCookieUrl = new JSONObject(response.getBody()).getString("body");
            setStatus(Request.ResponseStatus.OK);
        } catch (JSONException e) {
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    @Override
    protected void onRespError(ServerResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            int status = jsonObject.getInt("status");
            String body = jsonObject.getString("body");
            // A status of 400 means field-level rejection parsed by checkValues; any other status
            // goes to getErrorMessage with the body. A malformed reply leaves the error list null,
            // yet the status is still ERROR.
            mErrorList = status == 400 ? checkValues(body) : getErrorMessage(status, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setStatus(Request.ResponseStatus.ERROR);
    }

    @Override
    public void onExecuteCommand(SecretVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    public List<ErrorValues> getErrorList() {
        return mErrorList;
    }

    public String getCookieUrl() {
        return mCookieUrl;
    }
}

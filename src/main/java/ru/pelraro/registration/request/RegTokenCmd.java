/*
 * Asks the server to send a code for the account to its phone by posting to api/v1/tokens/send.
 * The body carries a reg_token JSON object (the id stored by an earlier signup step, a target, the
 * format "only_code", transport "phone" and the phone as address) plus the account email. Unlike
 * the signup commands, it does not use the shared registration fields. The target defaults to
 * "user/signup" and subclasses can replace it. Replies go through processResponse; errors leave an
 * error list, and success marks the command OK.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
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

public class RegTokenCmd extends RegServerRequest implements CommandExecution {

    private ArrayList<ErrorValues> mErrorList;
    private AccountData mAccountData;
    private static final String ATTR_REG_TOKEN = "reg_token";
    private static final String ATTR_REG_TOKEN_TARGET = "target";
    private static final String ATTR_REG_TOKEN_FORMAT = "format";
    private static final String ATTR_REG_TOKEN_ID = "id";
    private static final String ATTR_REG_TOKEN_TRANSPORT = "transport";
    private static final String ATTR_REG_TOKEN_ADDRESS = "address";
    private static final String ATTR_EMAIL = "email";
    private static final String TOKEN_FORMAT = "only_code";
    private static final String TOKEN_TARGET = "user/signup";
    private static final String TOKEN_TRANSPORT = "phone";
    /**
     * Sent as the reg_token target; fixed for the life of the command.
     */
    private final String mTokenTarget;

    /**
     * Uses the default target "user/signup".
     */
    public RegTokenCmd(AccountData aData, Context context, Bundle bundle) {
        this(aData, context, TOKEN_TARGET, bundle);
    }

    /**
     * Lets subclasses such as RequestCode choose a different token target.
     */
    public RegTokenCmd(AccountData aData, Context context, String tokenTarget, Bundle bundle) {
        super(aData, context, bundle);
        mAccountData = aData;
        mTokenTarget = tokenTarget;
    }

    /**
     * For example, id "abc" and phone "79001234567" give
     * reg_token={"id":"abc","target":"user/signup","format":"only_code","transport":"phone","address":"79001234567"}
     * plus an email field, encoded as UTF-8 form data.
     */
    @Override
    protected StringEntity createBody() throws UnsupportedEncodingException {
        List<NameValuePair> regList = new ArrayList<NameValuePair>();
        try {
            // The id comes from a successful signup reply; without it, no body is built.
            if (mAccountData.getId() == null) {
                return null;
            }
            JSONObject jsonTokObj = new JSONObject();
            jsonTokObj.put(ATTR_REG_TOKEN_ID, mAccountData.getId());
            jsonTokObj.put(ATTR_REG_TOKEN_TARGET, mTokenTarget);
            jsonTokObj.put(ATTR_REG_TOKEN_FORMAT, TOKEN_FORMAT);
            jsonTokObj.put(ATTR_REG_TOKEN_TRANSPORT, TOKEN_TRANSPORT);
            jsonTokObj.put(ATTR_REG_TOKEN_ADDRESS, mAccountData.getPhone());
            regList.add(new BasicNameValuePair(ATTR_REG_TOKEN, jsonTokObj.toString()));
            regList.add(new BasicNameValuePair(ATTR_EMAIL, mAccountData.getEmail()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new UrlEncodedFormEntity(regList, HTTP.UTF_8);
    }

    @Override
    public void onExecuteCommand(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Same mapping as the signup commands: the status is ERROR on every path, 400 is parsed as
     * per-field errors, and other codes go through getErrorMessage.
     */
    @Override
    protected void onRespError(ServerResponse response) {

        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            String body = jsonObject.getString("body");
            int status = jsonObject.getInt("status");
            if (status == 400) {
                setStatus(Request.ResponseStatus.ERROR);
                mErrorList = checkValues(body);
            } else {
                ArrayList<ErrorValues> error = getErrorMessage(status, body);
                if (error.size() > 0) {
                    setStatus(Request.ResponseStatus.ERROR);
                    mErrorList = error;
                } else {
                    setStatus(Request.ResponseStatus.ERROR);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    /**
     * The JSON status is checked for 200 again before marking OK. On a parse failure, the status
     * is left as it was.
     */
    @Override
    protected void onRespOk(ServerResponse response) {
        Log.d("TAG", "onPostExecuteRequest: " + response.getBody());
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            int status = jsonObject.getInt("status");
            if (status == HttpStatus.SC_OK) {
                setStatus(Request.ResponseStatus.OK);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves to the provider's base URI plus /api/v1/tokens/send.
     */
    @Override
    protected Uri createUrl( HostProvider provider) {
        return provider.newUriBuilder().appendPath("api").appendPath("v1").appendPath("tokens").appendPath("send").build();
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    public ArrayList<ErrorValues> getErrorList() {
        return mErrorList;
    }
}

/*
 * Sends the shared registration fields to the same signup endpoint as RegCodeCmd, with a restore
 * field holding the secret question, its answer and an additional email instead of a phone.
 * Replies are handled like RegCodeCmd: success stores the returned id on the account, failure
 * leaves an error list. The command reports itself to a SecretVisitor, which SecretRegistrationCmd
 * uses to chain its next step.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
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

public class RegQstCmd extends RegServerRequest implements SecretCommandExecution {

    /**
     * Read for the secret-question fields; receives the server-assigned id on success.
     */
    private AccountData mAccountData;
    /**
     * Null until an error reply is parsed.
     */
    private List<ErrorValues> mErrorList;
    private static final String ATTR_RESTORE = "restore";
    private static final String ATTR_RESTORE_SECRET = "secret";
    private static final String ATTR_RESTORE_SECRET_ANSWER = "secret_answer";
    private static final String ATTR_RESTORE_ADDITIONAL_EMAIL = "additional_email";

    public RegQstCmd(AccountData aData, Context context, Bundle bundle) {
        super(aData, context, bundle);
        mAccountData = aData;
    }

    /**
     * The body string becomes the account id. A reply without body yields ERROR.
     */
    @Override
    protected void onRespOk(ServerResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            String body = jsonObject.getString("body");
            setStatus(Request.ResponseStatus.OK);
            mAccountData.setId(body);
        } catch (JSONException e) {
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    /**
     * Same handling as RegCodeCmd: the status is ERROR on every path, 400 is parsed as per-field
     * errors, and other codes are mapped by getErrorMessage.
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
                List<ErrorValues> error = getErrorMessage(status, body);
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
     * Posts to the signup path; only the body differs from RegCodeCmd.
     */
    @Override
    protected Uri createUrl( HostProvider provider) {
        return provider.newUriBuilder().appendPath("api").appendPath("v1").appendPath("user").appendPath("signup").build();
    }

    /**
     * Double dispatch into the SecretVisitor overload for this type.
     */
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

    /**
     * For example, secret "pet", answer "rex" and an email become
     * restore={"secret":"pet","secret_answer":"rex","additional_email":...} (key order follows
     * JSONObject). The field is appended after the base fields.
     */
    @Override
    protected StringEntity createBody() throws UnsupportedEncodingException {
        List<NameValuePair> regList = getRegList();
        JSONObject objectQST = new JSONObject();
        try {
            objectQST.put(ATTR_RESTORE_SECRET, mAccountData.getSecret());
            objectQST.put(ATTR_RESTORE_SECRET_ANSWER, mAccountData.getSecretAnswer());
            objectQST.put(ATTR_RESTORE_ADDITIONAL_EMAIL, mAccountData.getAdditEmail());
            regList.add(new BasicNameValuePair(ATTR_RESTORE, objectQST.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new UrlEncodedFormEntity(regList, HTTP.UTF_8);
    }
}

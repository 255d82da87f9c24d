/*
 * Registers a new account on the api/v1/user/signup endpoint. The request body holds the shared
 * registration fields plus a phones field describing the account's phone.
 * RegServerRequest.processResponse routes the reply to onRespOk or onRespError. A successful reply
 * stores the returned id on the AccountData that RegTokenCmd reads next. A failed reply leaves an
 * error list for RegistrationCmd to collect through its visitor.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.ServerResponse;
import ru.pelraro.HostProvider;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorValues;

public class RegCodeCmd extends RegServerRequest implements CommandExecution {

    /**
     * The same AccountData given to the base class: read for the phone when building the body, and
     * written with the server-assigned id on success.
     */
    private AccountData mAccountData;
    /**
     * Null until an error reply is parsed. It is then filled from field validation errors (status
     * 400) or from the status-code mapping.
     */
    private ArrayList<ErrorValues> mErrorList;
    private static final String ATTR_PHONES = "phones";
    private static final String ATTR_PHONES_PHONE = "phone";
    private static final String ATTR_PHONES_VISIBILITY = "visibility";
    private static final String ATTR_PHONES_MOBILE = "mobile";
    private static final String ATTR_PHONES_COUNTRY = "country";
    private static final String COUNTRY = "ru";
    private static final String VISIBILITY = "hidden";
    private static final boolean MOBILE = true;

    public RegCodeCmd(AccountData aData, Context context, Bundle bundle) {
        super(aData, context, bundle);
        mAccountData = aData;
    }

    public ArrayList<ErrorValues> getErrorList() {
        return mErrorList;
    }

    /**
     * Builds on getRegList and adds one form field, phones, whose value is a JSON array with a
     * single object: the account phone, visibility "hidden", country "ru", mobile true. The whole
     * list is form-url-encoded as UTF-8.
     */
    @Override
    protected StringEntity createBody() throws UnsupportedEncodingException {
        List<NameValuePair> regList = getRegList();
        JSONObject objectPhone = new JSONObject();
        try {
            objectPhone.put(ATTR_PHONES_PHONE, mAccountData.getPhone());
            objectPhone.put(ATTR_PHONES_VISIBILITY, VISIBILITY);
            objectPhone.put(ATTR_PHONES_COUNTRY, COUNTRY);
            objectPhone.put(ATTR_PHONES_MOBILE, MOBILE);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(objectPhone);
            regList.add(new BasicNameValuePair(ATTR_PHONES, jsonArray.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new UrlEncodedFormEntity(regList, HTTP.UTF_8);
    }

    /**
     * Double dispatch: the visitor's RegCodeCmd overload runs with this command as its argument.
     */
    @Override
    public void onExecuteCommand(Visitor visitor) {
        visitor.visit(this);
    }

    private void showError(String errStatus) {
        Log.d("TAG", errStatus);
    }

    /**
     * Runs only after processResponse saw HTTP 200 and a JSON status of 200. The top-level body
     * string becomes the account id. If body is missing, the result becomes ERROR and the id is
     * untouched.
     */
    @Override
    protected void onRespOk(ServerResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            String body = jsonObject.getString("body");
            setStatus(Request.ResponseStatus.OK);
            mAccountData.setId(body);
        } catch (JSONException e) {
            e.printStackTrace();
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    /**
     * The status ends as ERROR on every path. For 400, the body string is itself parsed as a JSON
     * map of per-field errors. Other codes go through getErrorMessage, and a code it doesn't map
     * leaves mErrorList unchanged.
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
     * Resolves to the provider's base URI plus /api/v1/user/signup.
     */
    @Override
    protected Uri createUrl( HostProvider provider) {
        return provider.newUriBuilder().appendPath("api").appendPath("v1").appendPath("user").appendPath("signup").build();
    }

    @Override
    protected String getLogTag() {
        return null;
    }
}

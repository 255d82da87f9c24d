/*
 * Base for the registration POST commands. It builds the shared form fields (login, domain, name,
 * lang, sex, device, optional birthday, password) and turns error replies into ordered ErrorValues
 * lists. processResponse first checks the HTTP code, then reads the JSON status field and calls
 * the onRespOk or onRespError hook that subclasses override. Subclasses supply the URL and body
 * and call getRegList, checkValues and getErrorMessage from those hooks.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.a.b;
import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.HttpPostRequest;
import ru.pelraro.auth.request.ServerResponse;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.PreferenceHostProvider;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValues;

public abstract class RegServerRequest extends HttpPostRequest {

    private AccountData mAccountData;
    private Context mContext;
    public static final String PREF_KEY = "registration";
    public static final String ATTR_REQUIRED = "required";
    public static final String ATTR_INVALID = "invalid";
    public static final String ATTR_ERROR = "error";
    public static final String ATTR_LOGIN = "login";
    public static final String ATTR_PASSWORD = "password";
    /**
     * The key the server uses for the first phone entry's error. It matches the one-element phones
     * array sent by RegCodeCmd.
     */
    public static final String ATTR_PHONE = "phones[0].phone";

    /**
     * The host provider is built from the "registration" preference key, two resource values and
     * the caller's bundle. Subclasses' createUrl calls receive it.
     */
    public RegServerRequest(AccountData aData, Context context, Bundle bundle) {
        super(new PreferenceHostProvider(context, PREF_KEY, b.i.bR, b.i.bQ, bundle));
        mAccountData = aData;
        mContext = context;
    }

    /**
     * Maps the JSON status codes 403, 404, 429, 449, 500 and 503 to one ErrorValues each. Only 500
     * keeps the server body as its value. Any other code returns an empty list, which callers
     * treat as "no message".
     */
    ArrayList<ErrorValues> getErrorMessage(int status, String body) {
        ArrayList<ErrorValues> errList = new ArrayList<ErrorValues>();
        switch (status) {
            case 403:
                errList.add(new ErrorValues(ErrorStatus.ACCESS_DENIED, ""));
                break;
            case 404:
                errList.add(
                        new ErrorValues(ErrorStatus.METHOD_UNAVAILABLE, ""));
                break;
            case 429:
                errList.add(
                        new ErrorValues(ErrorStatus.LIMIT_EXCEED_MIN, ""));
                break;
            case 449:
                errList.add(
                        new ErrorValues(ErrorStatus.LIMIT_EXCEED, ""));
                break;
            case 500:
                errList.add(
                        new ErrorValues(ErrorStatus.SERVERERROR,body));
                break;
            case 503:
                errList.add(
                        new ErrorValues(ErrorStatus.SERVER_UNAVAILABLE, ""));
                break;
        }
        return errList;
    }

    /**
     * The body must be a JSON object keyed by field name. Each value that is itself an object must
     * have an error string, or a JSONException escapes to the caller. Non-object values are
     * skipped. Each key adds at most one entry, since the matched error strings are all different.
     */
    ArrayList<ErrorValues> checkValues(String body) throws JSONException {

        ArrayList<ErrorValues> errValList = new ArrayList<ErrorValues>();
        JSONObject bodyJsonObj = new JSONObject(body);
        Iterator<String> bodyIterator = bodyJsonObj.keys();

        while (bodyIterator.hasNext()) {
            String key = bodyIterator.next();
            if (bodyJsonObj.get(key) instanceof JSONObject) {
                JSONObject keyJsonObject = (JSONObject) bodyJsonObj.get(key);
                if (keyJsonObject.getString(ATTR_ERROR).equals(ATTR_REQUIRED)) {
                    errValList.add(new ErrorValues(ErrorStatus.REQUIRED, key));
                } else if (keyJsonObject.getString(ATTR_ERROR).equals(ATTR_INVALID)) {
                    errValList.add(new ErrorValues(ErrorStatus.INVALID, key));
                }
                // The phone, login and password codes are checked on their own keys only. For
                // example, "exists" on any key other than login adds nothing.
                if (key.equals(ATTR_PHONE) && keyJsonObject.getString(ATTR_ERROR).equals("reached_accounts")) {
                    errValList.add(new ErrorValues(ErrorStatus.REACHED_ACCOUNTS, key));
                }
                if (key.equals(ATTR_LOGIN) && keyJsonObject.getString(ATTR_ERROR).equals("exists")) {
                    errValList.add(new ErrorValues(ErrorStatus.EXISTS, key));
                }
                if (key.equals(ATTR_PASSWORD)) {
                    if (keyJsonObject.getString(ATTR_ERROR).equals("invalid_only_digits")) {
                        errValList.add(new ErrorValues(ErrorStatus.DIGISTS, key));
                    } else if (keyJsonObject.getString(ATTR_ERROR).equals("invalid_as_username")) {
                        errValList.add(new ErrorValues(ErrorStatus.ASUSERNAME, key));
                    } else if (keyJsonObject.getString(ATTR_ERROR).equals("invalid_as_secret")) {
                        errValList.add(new ErrorValues(ErrorStatus.ASSECRET, key));
                    } else if (keyJsonObject.getString(ATTR_ERROR).equals("invalid_weak")) {
                        errValList.add(new ErrorValues(ErrorStatus.WEAK, key));
                    } else if (keyJsonObject.getString(ATTR_ERROR).equals("invalid_like_username")) {
                        errValList.add(new ErrorValues(ErrorStatus.PASSWORD_LIKE_USERNAME, key));
                    }
                }
            }

        }

        // Sorts by getPriority ascending; Collections.sort is stable, so ties keep key-iteration
        // order. For example, password:invalid_weak and name.first:required become [REQUIRED
        // name.first, WEAK password]. Keys with priority 0, such as phones[0].phone, come before
        // all of them.
        Collections.sort(errValList, new Comparator<ErrorValues>() {
            @Override
            public int compare(ErrorValues errVal1, ErrorValues errVal2) {
                int priority1 = getPriority(errVal1.getKey());
                int priority2 = getPriority(errVal2.getKey());
                return priority1 - priority2;
            }
        });

        return errValList;
    }

    /**
     * Fixes the order of name, login and password errors. Any other key gets 0 and sorts first.
     */
    public int getPriority(String key) {
        if (key.equals("name.first")) {
            return 1;
        }
        if (key.equals("name.last")) {
            return 2;
        }
        if (key.equals("login")) {
            return 3;
        }
        if (key.equals("password")) {
            return 4;
        }
        return 0;
    }

    /**
     * Returns a new list on each call, so subclasses can append their own fields. It returns null
     * if a JSONException occurs while building the nested JSON values.
     */
    List<NameValuePair> getRegList() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try {
            nameValuePairs.add(new BasicNameValuePair(ATTR_LOGIN, mAccountData.getLogin()));
            nameValuePairs.add(new BasicNameValuePair("domain", mAccountData.getRegistrationDomain()));
            JSONObject nameJson = new JSONObject();
            nameJson.put("first", mAccountData.getUserName());
            nameJson.put("last", mAccountData.getSurName());
            nameValuePairs.add(new BasicNameValuePair("name", nameJson.toString()));
            String lang = DeviceInfo.getLanguage(mContext);
            nameValuePairs.add(new BasicNameValuePair("lang", lang));
            // Only a value of 1 maps to "male"; every other value, including 0, maps to "female".
            nameValuePairs.add(new BasicNameValuePair("sex", mAccountData.getSex() == 1 ? "male" : "female"));
            RegDeviceInfo deviceInfo = new RegDeviceInfo(mContext);
            nameValuePairs.add(new BasicNameValuePair("device", deviceInfo.getDescription()));
            JSONObject birthdayJson = new JSONObject();
            Calendar cal = mAccountData.getDate();
            // The birthday field is omitted entirely when no date is set.
            if (cal != null) {
                birthdayJson.put("day", cal.get(Calendar.DATE));
                // Pattern "M" gives the month number without padding, so March becomes "3". Day
                // and year go in as numbers, so 5 March 1990 becomes
                // {"day":5,"month":"3","year":1990}.
                SimpleDateFormat monthFormat = new SimpleDateFormat("M");
                String month = monthFormat.format(cal.getTime());
                birthdayJson.put("month", month);
                birthdayJson.put("year", cal.get(Calendar.YEAR));
                nameValuePairs.add(new BasicNameValuePair("birthday", birthdayJson.toString()));
            }

            nameValuePairs.add(new BasicNameValuePair("password", mAccountData.getPassword()));
            return nameValuePairs;
        } catch (JSONException e) {
            e.printStackTrace();
            nameValuePairs = null;
        }
        return nameValuePairs;
    }

    /**
     * Anything other than HTTP 200 is IO_ERROR, and its body is not read. Otherwise, the JSON
     * status string picks the hook: "200" goes to onRespOk and every other value to onRespError. A
     * body that isn't JSON, or has no status, yields ERROR.
     */
    protected void processResponse(ServerResponse response) {
        if (response.getCode() != HttpStatus.SC_OK) {
            setStatus(Request.ResponseStatus.IO_ERROR);
            return;
        }
        Log.d(getLogTag(), "response is " + response.getBody());
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            String status = jsonObject.getString("status");
            switch (Integer.parseInt(status)) {
                case HttpStatus.SC_OK:
                    onRespOk(response);
                    break;
                default:
                    onRespError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setStatus(Request.ResponseStatus.ERROR);
        }
    }

    /**
     * Default hooks do nothing, so a subclass that doesn't override them leaves the status
     * unchanged.
     */
    protected void onRespError(ServerResponse response) {
    }

    protected void onRespOk(ServerResponse response) {
    }
}

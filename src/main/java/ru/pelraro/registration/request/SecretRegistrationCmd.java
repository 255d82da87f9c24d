/*
 * Runs the secret-question registration as a request chain. RegQstCmd comes first. If it succeeds
 * and the account already holds a cookie, CheckCaptchaCmd is queued. If that succeeds, a
 * CookieRequest is built from its host provider and cookie URL. The chain status tracks the last
 * question or captcha result, and a successful cookie request stores the retrieved cookie.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.ChainedRequest;
import ru.pelraro.auth.request.RequestChain;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorValues;

public class SecretRegistrationCmd extends RequestChain {

    private List<ErrorValues> mErrList;
    private AccountData mAccountData;
    private Context mContext;
    /**
     * Stays null unless the final CookieRequest succeeds.
     */
    private String mCookie;
    /**
     * 0 for the question step; 1 once the captcha check has been queued.
     */
    private int mCurReqCode = 0;

    public SecretRegistrationCmd(AccountData aData, Context context) {
        mAccountData = aData;
        mContext = context;
        if (aData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceInfo", new RegDeviceInfo(mContext));
            RegQstCmd cmd = new RegQstCmd(aData, context, bundle);
            mCurReqCode = 0;
            addRequest(cmd);
        }
    }

    /**
     * Every request added here must implement SecretCommandExecution, or this cast fails.
     */
    @Override
    public void onRequestCompleted(ChainedRequest request) {
        ((SecretCommandExecution) request).onExecuteCommand(new CommandVisitor());
    }

    private class CommandVisitor implements SecretVisitor {

        @Override
        public void visit(RegQstCmd cmd) {
            setStatus(cmd.getStatus());
            if (getStatus() == Request.ResponseStatus.OK) {
                // A successful question step with no cookie on the account ends the chain with
                // status OK, and mCurReqCode stays 0.
                if (mAccountData.getCookie() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceInfo", new RegDeviceInfo(mContext));
                    CheckCaptchaCmd checkCaptchaCmd = new CheckCaptchaCmd(mAccountData, mContext, bundle);
                    mCurReqCode = 1;
                    addRequest(checkCaptchaCmd);
                }
            } else {
                mErrList = cmd.getErrorList();
            }
        }

        @Override
        public void visit(CheckCaptchaCmd cmd) {
            setStatus(cmd.getStatus());
            if (cmd.getStatus() == Request.ResponseStatus.OK) {
                CookieRequest cookieRequest = new CookieRequest(mContext, cmd.getHostProvider(), cmd.getCookieUrl());
                addRequest(cookieRequest);
            } else {
                mErrList = cmd.getErrorList();
            }
        }

        /**
         * This step does not change the chain status, so it stays at the captcha result even if
         * the cookie fetch fails.
         */
        @Override
        public void visit(CookieRequest request) {
            if (request.getStatus() == Request.ResponseStatus.OK) {
                mCookie = request.getMpopCookie();
            }
        }

    }

    public List<ErrorValues> getErrList() {
        return mErrList;
    }

    public String getCookie() {
        return mCookie;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    public int getCurReqCode() {
        return mCurReqCode;
    }
}

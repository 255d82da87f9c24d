/*
 * Runs the phone registration as a request chain. It starts with RegCodeCmd and, once that
 * succeeds, appends RegTokenCmd to send the code. When each request completes, a visitor chosen by
 * double dispatch copies its status, and its error list where one exists, onto the chain.
 * requestCode tells callers which step was reached.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.ChainedRequest;
import ru.pelraro.auth.request.RequestChain;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorValues;

public class RegistrationCmd extends RequestChain {

    private ArrayList<ErrorValues> mErrorList;
    private Request.ResponseStatus mStatus;
    /**
     * 0 while only the signup step has been queued; 1 once the token request has been added.
     */
    private int requestCode = 0;
    private AccountData mAccountData;
    private Context mContext;

    public RegistrationCmd(AccountData aData, Context context) {
        mAccountData = aData;
        mContext = context;
        // With null account data, no request is queued.
        if (aData != null) {
            requestCode = 0;
            RegCodeCmd cmd = createRegCodeCmd(aData, context);
            addRequest(cmd);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Each command gets its own bundle carrying a fresh RegDeviceInfo under "deviceInfo".
     */
    RegCodeCmd createRegCodeCmd(AccountData aData, Context context) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", new RegDeviceInfo(mContext));
        return new RegCodeCmd(aData, context, bundle);
    }

    /**
     * Every request added to this chain must implement CommandExecution, or this cast fails.
     */
    @Override
    public void onRequestCompleted(ChainedRequest request) {
        ((CommandExecution) request).onExecuteCommand(new CommandVisitor());
    }

    RegTokenCmd createRegTokenCmd(AccountData aData, Context context) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfo", new RegDeviceInfo(mContext));
        return new RegTokenCmd(aData, context, bundle);
    }

    private class CommandVisitor implements Visitor {

        @Override
        public void visit(RegCodeCmd cmd) {
            // Only a successful signup queues the token step. Otherwise the signup errors are
            // kept, and the chain status reports that step's result.
            if (cmd.getStatus() == Request.ResponseStatus.OK) {
                requestCode = 1;
                RegTokenCmd tokenCmd = createRegTokenCmd(mAccountData, mContext);
                addRequest(tokenCmd);
            } else {
                mErrorList = cmd.getErrorList();
            }
            setStatus(cmd.getStatus());
        }

        /**
         * The token step is the last one, so its status and error list become the chain's final
         * result.
         */
        @Override
        public void visit(RegTokenCmd cmd) {
            setStatus(cmd.getStatus());
            setErrorList(cmd.getErrorList());
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<ErrorValues> getErrorList() {
        return mErrorList;
    }

    public void setErrorList(ArrayList<ErrorValues> errorList) {
        mErrorList = errorList;
    }

    @Override
    public void setStatus(Request.ResponseStatus status) {
        mStatus = status;
    }

    @Override
    public Request.ResponseStatus getStatus() {
        return mStatus;
    }

    @Override
    protected String getLogTag() {
        return null;
    }
}

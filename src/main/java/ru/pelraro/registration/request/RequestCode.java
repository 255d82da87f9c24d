/*
 * Sends a registration code like RegTokenCmd, but with the token target "user/signup/mobile".
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.registration.ui.AccountData;

public class RequestCode extends RegTokenCmd {
    public RequestCode(AccountData aData, Context context, Bundle bundle) {
        super(aData, context, "user/signup/mobile", bundle);
    }
}

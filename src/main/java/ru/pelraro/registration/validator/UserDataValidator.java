/*
 * Checks a name for presence and length and wraps the outcome in a Result holding a string
 * resource id, where 0 means valid.
 */
package ru.pelraro.registration.validator;

import android.content.Context;

import com.my.mail.R;

import java.io.Serializable;

/** A name must not be empty nor longer than 30 characters. */
public class UserDataValidator implements Serializable {

    private static final int MAX_LENGTH = 30;

    public Result getValidationResult(String name) {
        if (name == null || name.length() == 0) {
            return new Result(R.string.reg_error_name_required);
        }
        // length counts UTF-16 chars: 30 passes, 31 fails.
        if (name.length() > MAX_LENGTH) {
            return new Result(R.string.reg_error_name_too_long);
        }
        return new Result(0);
    }

    public static class Result {

        private final int mErrorRes;

        Result(int errorRes) {
            mErrorRes = errorRes;
        }

        public boolean isError() {
            return mErrorRes != 0;
        }

        /**
         * Null for a valid name; otherwise the localized text of the stored resource.
         */
        public CharSequence getErrorStr(Context context) {
            return isError() ? context.getText(mErrorRes) : null;
        }
    }
}

/*
 * Asks for a name in a field prefilled with the previous value, validates it and returns it to the
 * target fragment. It reuses EditTextDialog's layout and callbacks, overriding createView to set
 * up the field and onPositiveClick to validate. The validator is stored serialized in the
 * arguments along with the login and previous name.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;

import ru.pelraro.registration.validator.UserDataValidator;

public class InputNameDialog extends EditTextDialog implements View.OnFocusChangeListener {


    public static final String ARG_PREV_NAME = "arg_prev_name";
    public static final String ARG_LOGIN = "arg_login";
    public static final String ARG_VALIDATOR = "arg_validator";
    private static final int MAX_LENGTH = 30;
    public static final String ARG_NAME = "arg_name";
    private EditText nameField;

    public static InputNameDialog newInstance(int title, String login, String prevName, UserDataValidator validator) {
        InputNameDialog dialog = new InputNameDialog();
        dialog.setArguments(createArgs(title, login, prevName, validator));
        return dialog;
    }

    protected static Bundle createArgs(int title, String login, String prevName, UserDataValidator validator) {
        // The message id is passed as 0; only the title is read by the base class.
        Bundle args = createArgs(title, 0);
        args.putSerializable(ARG_LOGIN, login);
        args.putString(ARG_PREV_NAME, prevName);
        args.putSerializable(ARG_VALIDATOR, validator);
        return args;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The base view already holds the EditText; the same field is looked up again here and set
        // up for name entry.
        View view = super.createView(inflater);
        final String prevName = getArguments().getString(ARG_PREV_NAME);

        nameField = ((EditText) view.findViewById(R.id.text));
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setText(prevName);
        // Places the cursor after the prefilled text; prevName must not be null, since its length
        // is read.
        nameField.setSelection(prevName.length());
        nameField.setOnFocusChangeListener(this);
        // Input is capped at 30 characters, and longer pasted text is cut by the filter.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so the field no longer refers to this fragment once its view is
        // gone.
        nameField.setOnFocusChangeListener(null);
    }

    @Override
    protected void onPositiveClick() {
        // Without a target fragment nothing is validated or returned.
        if (getTargetFragment() != null) {
            // Surrounding spaces are dropped before validation, so "  Team  " is checked and
            // returned as "Team".
            String name = nameField.getText().toString().trim();
            UserDataValidator validator = (UserDataValidator) getArguments().getSerializable(ARG_VALIDATOR);
            UserDataValidator.Result validationResult = validator.getValidationResult(name);
            // An invalid name only shows a short toast with the validator's message, and no result
            // is sent.
            if (validationResult.isError()) {
                Toast.makeText(getActivity(), validationResult.getErrorStr(getActivity()), Toast.LENGTH_SHORT).show();
            } else {
                Intent data = new Intent();
                // All arguments are copied into the result, so the receiver also gets the login,
                // previous name and title alongside the new name.
                data.putExtras(getArguments());
                data.putExtra(ARG_NAME, name);
                // Sent straight to the target fragment with its request code, not through
                // deliverResult.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        }

    }
}

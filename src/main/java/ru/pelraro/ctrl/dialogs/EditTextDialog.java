/*
 * Base for dialogs built around one text field with OK and Cancel buttons. onCreateDialog inflates
 * the view through createView under the app's themed context. createView records the field with
 * setInputField so subclasses can read or replace it. The button and cancel callbacks funnel into
 * onPositiveClick and onNegativeClick, which are empty here; subclasses supply the behaviour. The
 * dialog also listens for focus on the field to force the soft keyboard open.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ContextThemeWrapperPlus;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.EditText;

import ru.pelraro.util.ThemeHelper;

public class EditTextDialog extends ResultDialogFragment implements View.OnFocusChangeListener {

    private EditText inputField;

    public static EditTextDialog newInstance(int title, int message) {
        EditTextDialog dlg = new EditTextDialog();
        dlg.setArguments(createArgs(title, message));
        return dlg;
    }

    /**
     * Stores the title and message resource ids; in this class only the title is read, by
     * getTitleText.
     */
    protected static Bundle createArgs(int title, int message) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getSupportActivity();
        // The themed context is used both for inflation and for the builder's theme, so the field
        // and the dialog frame share one theme. getThemedContext must return a
        // ContextThemeWrapperPlus, or the cast below throws.
        final Context dialogContext = ThemeHelper.getThemedContext(activity);
        final View view = createView(LayoutInflater.from(dialogContext));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                ((ContextThemeWrapperPlus) dialogContext).getThemeResource());

        builder.setTitle(getTitleText());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveClick();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back presses are routed to onCancel, which handles them like the Cancel
                        // button.
                        EditTextDialog.this.onCancel(dialog);
                    }
                })
                .setView(view);
        return builder.create();
    }


    protected View createView(LayoutInflater inflater) {
        // The layout must contain an EditText with id text; this dialog becomes its focus
        // listener.
        View view = inflater.inflate(R.layout.dlg_folder_pass, null, false);
        EditText textField = (EditText) view.findViewById(R.id.text);
        textField.setOnFocusChangeListener(this);
        setInputField(textField);
        return view;
    }

    public void setInputField(EditText inputField) {
        this.inputField = inputField;
    }

    public EditText getInputField() {
        return inputField;
    }

    protected void onNegativeClick() {
    }

    protected void onPositiveClick() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling takes the same path as pressing Cancel, so subclasses need only override
        // onNegativeClick.
        onNegativeClick();
    }

    public CharSequence getTitleText() {
        return getString(getArguments().getInt("title"));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is forced visible only when the field gains focus and the dialog window
        // exists; losing focus changes nothing.
        if (hasFocus) {
            android.app.Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }

        }
    }
}

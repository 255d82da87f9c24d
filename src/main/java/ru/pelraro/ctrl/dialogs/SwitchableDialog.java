/*
 * Confirmation dialog with a "show again" checkbox that can also skip itself. onCreate asks
 * shouldShowDialog; when it returns false, nothing is shown and the confirmation runs on its own
 * on a later looper turn. onConfirm calls finishWithOk, sends the optional FlurryEvent from the
 * arguments, calls the onDialogDismissed hook and stores the checkbox choice under the prefKey
 * argument. Title and message resources come from the arguments written by createArgs.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.my.mail.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ContextThemeWrapperPlus;
import org.holoeverywhere.app.Dialog;

import ru.pelraro.util.FlurryEvent;
import ru.pelraro.util.ThemeHelper;

public abstract class SwitchableDialog extends BaseDialog {

    /**
     * Created only in onCreateDialog, so it exists only when the dialog is actually shown.
     */
    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean show = shouldShowDialog();
        // Decided in onCreate, before the fragment would create its dialog.
        setShowsDialog(show);

        if (!show) {
            // Posting defers confirm and dismiss until after the current lifecycle call has
            // returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onConfirm();
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Package-private hook; returning false makes the dialog confirm without any user input.
     */
    boolean shouldShowDialog() {
        return true;
    }

    public boolean isCheckboxVisible() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getSupportActivity();
        final Context dialogContext = ThemeHelper.getThemedContext(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ((ContextThemeWrapperPlus) dialogContext).getThemeResource());
        View view = LayoutInflater.inflate(dialogContext, R.layout.mail_app_switchable_dialog, null);
        checkBox = (CheckBox) view.findViewById(R.id.show_dialog_again);
        // A hidden checkbox also means the preference is never written.
        if (!isCheckboxVisible()) {
            checkBox.setVisibility(View.GONE);
        }
        return builder.setView(view)
                .setTitle(getTitleRes())
                .setMessage(getMessageText())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick();
                    }
                })
                .create();

    }

    protected String getMessageText() {
        return getString(getArguments().getInt("message"));
    }

    protected int getTitleRes() {
        return getArguments().getInt("title");
    }

    public boolean isShowAgainChecked() {
        // Valid only after onCreateDialog has created the checkbox.
        return checkBox.isChecked();
    }

    /**
     * folderId and mailIds are only stored here. prefKey is the key of the boolean preference
     * written on confirm.
     */
    protected static Bundle createArgs(String prefKey, long folderId, int title, int message, String... mailIds) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putStringArray("mailIds", mailIds);
        args.putLong("folderId", folderId);
        args.putString("prefKey", prefKey);
        return args;
    }

    protected void onConfirm() {
        finishWithOk();
        logFlurryEvent();
        onDialogDismissed();
        saveShowAgainPreference();
    }

    private void logFlurryEvent() {
        // Sent only when the arguments hold a FlurryEvent under "flurry"; createArgs does not put
        // one.
        FlurryEvent flurryEvent = (FlurryEvent) getArguments().getSerializable("flurry");
        if (flurryEvent != null) {
            flurryEvent.send();
        }
    }

    protected void onDialogDismissed() {
    }

    protected void saveShowAgainPreference() {
        // Written only when the checkbox was shown. It stores the inverse of the tick, so a ticked
        // box writes false under prefKey and an unticked box writes true.
        if (getShowsDialog() && isCheckboxVisible()) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean(getArguments().getString("prefKey"), !isShowAgainChecked()).commit();
        }
    }

    /**
     * Cancel ends with finishWithCancel and dismiss, and the preference is left untouched.
     */
    protected void onNegativeClick() {
        finishWithCancel();
        dismiss();
    }
}

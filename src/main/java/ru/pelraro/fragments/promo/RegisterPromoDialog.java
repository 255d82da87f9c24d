/*
 * Remembers, in default shared preferences under a key built from the prefix and the account,
 * whether the promo was shown. onCreate decides the outcome. With no account or the key already
 * set, the fragment turns its dialog off and dismisses itself. Otherwise it writes the key at
 * once, so the promo counts as shown even if the user never answers. The register button calls the
 * activity, which must implement MailMessageListener.
 */
package ru.pelraro.fragments.promo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/** Invites the user to register a new address, once per account; otherwise it goes unseen. */
public class RegisterPromoDialog extends DialogFragment {

    private static final String ARG_ACCOUNT = "account";
    private static final String PREF_SHOWN_PREFIX = "register_promo_shown_";

    public interface MailMessageListener {
        void addMailAccount();
    }

    public static RegisterPromoDialog newInstance(String account) {
        RegisterPromoDialog dialog = new RegisterPromoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the decision made at first creation stands and the preference is not
        // checked again.
        if (savedInstanceState != null) {
            return;
        }
        String account = getArguments().getString(ARG_ACCOUNT);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (account == null || prefs.getBoolean(PREF_SHOWN_PREFIX + account, false)) {
            // setShowsDialog(false) keeps a dialog window from being shown, and the fragment then
            // removes itself.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        } else {
            prefs.edit().putBoolean(PREF_SHOWN_PREFIX + account, true).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getSupportActivity())
                .setTitle(R.string.dlg_promo_title)
                .setMessage(getString(R.string.dlg_promo_message))
                .setPositiveButton(R.string.dlg_promo_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MailMessageListener) getActivity()).addMailAccount();
                    }
                })
                .setNegativeButton(R.string.dlg_promo_later, null)
                .create();
    }
}

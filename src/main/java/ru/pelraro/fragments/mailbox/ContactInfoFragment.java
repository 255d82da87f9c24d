/*
 * Builds the contact's dialog from the serializable argument set by newInstance, so instances must
 * be made through newInstance. The title falls back to the email when the name is empty, and the
 * message always repeats the email. The positive button starts a new-mail screen addressed only to
 * that email.
 */
package ru.pelraro.fragments.mailbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

import ru.pelraro.share.NewMailParameters;
import ru.pelraro.util.contacts.Contact;

/** A contact tapped in a shown mail, with "Write" to start a new mail to it. */
public class ContactInfoFragment extends DialogFragment {

    private static final String EXTRA_CONTACT_INFO = "extra_contact_info";

    /**
     * Keeping the contact in the arguments bundle lets the framework recreate the dialog with the
     * same contact after the fragment is rebuilt.
     */
    public static ContactInfoFragment newInstance(ContactInfo contactInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CONTACT_INFO, contactInfo);
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ContactInfo contact = (ContactInfo) getArguments().getSerializable(EXTRA_CONTACT_INFO);
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(contact.getName()) ? contact.getEmail() : contact.getName())
                .setMessage(contact.getEmail())
                .setPositiveButton(R.string.read_write, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new-mail screen is found by the action string in resource
                        // action_filled plus the default category. The recipient goes into a
                        // NewMailParameters as a one-element To array under extra_new_mail_params.
                        Intent startNew = new Intent(getString(R.string.action_filled)).addCategory(Intent.CATEGORY_DEFAULT);
                        startNew.putExtra("extra_new_mail_params",
                                new NewMailParameters.Builder().setTo(new String[] { contact.getEmail() }).build());
                        startActivity(startNew);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public static class ContactInfo extends Contact {

        public ContactInfo(String name, String email, String raw) {
            super(name, email);
        }
    }
}

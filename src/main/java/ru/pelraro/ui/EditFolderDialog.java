/*
 * Shows a dialog for renaming a mail folder. The folder and a copy of the list of existing folders
 * travel in the fragment arguments and are read back in onAttach. They then prefill a single-line
 * input capped at 30 characters. Tapping OK validates the text. Empty input shows a toast, an
 * unchanged name just dismisses, and a name that matches any listed folder ignoring case shows a
 * conflict toast. Otherwise the dialog dismisses, renames its folder object and passes it to a
 * RenameFolderProgress dialog aimed at this dialog's target fragment.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ContextThemeWrapperPlus;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Toast;

import ru.pelraro.ctrl.dialogs.EditTextDialog;
import ru.pelraro.ctrl.dialogs.RenameFolderProgress;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.util.ThemeHelper;

public class EditFolderDialog extends EditTextDialog {

    public static final String FOLDER_ARG = "folder";
    public static final String EXISTING_FOLDERS_ARG = "existFolders";
    public static final String RENAME_FOLDER_TAG = "rename_folder_dialog";
    public static final int RENAME_REQUEST_CODE = 35;
    public static final int MAX_NAME_LENGTH = 30;

    private MailBoxFolder folder;
    private ArrayList<MailBoxFolder> existingFolders;
    
    public static EditFolderDialog newInstance(MailBoxFolder folder, List<MailBoxFolder> existingFolders) {
        EditFolderDialog dialog = new EditFolderDialog();
        dialog.setArguments(createArguments(folder, existingFolders));
        return dialog;
    }

    /**
     * When folder is null neither key is written, so onAttach later reads null into both fields.
     * When folder is given, existingFolders must be non-null because it is copied into a new
     * ArrayList, which is Serializable, unlike the List interface.
     */
    protected static Bundle createArguments(MailBoxFolder folder, List<MailBoxFolder> existingFolders) {
        Bundle args = createArgs(R.string.edit_folder, 0);
        if (folder != null) {
            args.putSerializable(FOLDER_ARG, folder);
            args.putSerializable(EXISTING_FOLDERS_ARG, new ArrayList<MailBoxFolder>(existingFolders));
        }
        return args;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fields are refilled from the arguments on every attach, including after the fragment
        // is recreated, since they are not saved any other way.
        folder = (MailBoxFolder)getArguments().getSerializable(FOLDER_ARG);
        existingFolders = (ArrayList<MailBoxFolder>)getArguments().getSerializable(EXISTING_FOLDERS_ARG);
    };
    
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        // Setting the filter array replaces any filters the inherited view had put on the field.
        getInputField().setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NAME_LENGTH) });
        getInputField().setSingleLine(true);
        if (folder != null) {
            String folderName = folder.getName(getActivity());
            getInputField().setText(folderName);
            // Puts the cursor after the prefilled text, for example at index 5 for a five-letter
            // name.
            getInputField().setSelection(folderName.length());
        }
        return view;
    }
    
    @Override
    protected void onPositiveClick() {
        String newFolderName = getInputField().getText().toString();
        if (TextUtils.isEmpty(newFolderName)) {
            Toast.makeText(getSupportActivity(), R.string.folder_need_input_name, Toast.LENGTH_LONG).show();
            return;
        }
        // This compare is exact and case-sensitive against getName() without a context, so a
        // change only in letter case goes on to the conflict check.
        if (folder.getName().equals(newFolderName)) {
            dismiss();
            return;
        }
        if (isNameTaken(newFolderName)) {
            Toast.makeText(getSupportActivity(), getString(R.string.folder_name_conflict, newFolderName), Toast.LENGTH_LONG).show();
        } else {
            // The folder object renamed here is the one read from the arguments, and it is what
            // the progress dialog receives.
            dismiss();
            folder.setName(newFolderName);
            RenameFolderProgress renameFolderProgress = RenameFolderProgress.newInstance(folder);
            // This dialog is already dismissed, so the rename result is routed to the fragment
            // that opened it, under request code 35.
            renameFolderProgress.setTargetFragment(getTargetFragment(), RENAME_REQUEST_CODE);
            // Allowing state loss keeps the show from throwing if the host has already saved its
            // state.
            renameFolderProgress.showAllowingStateLoss(getFragmentManager(), RENAME_FOLDER_TAG);
        }
    }

    /**
     * Linear scan that stops at the first case-insensitive match. For example, "work" is taken if
     * "Work" exists. An empty list gives false. existingFolders must have been set by onAttach.
     */
    protected boolean isNameTaken(String newName) {
        boolean isTaken = false;
        for (MailBoxFolder folder : existingFolders) {
            if (folder.getName().equalsIgnoreCase(newName)) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getSupportActivity();
        Context themedContext = ThemeHelper.getThemedContext(activity);
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        // Assumes ThemeHelper returns a ContextThemeWrapperPlus; any other context type fails this
        // cast.
        int theme = ((ContextThemeWrapperPlus) themedContext).getThemeResource();
        View view = createView(inflater);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(getTitleText());
        // At show time this listener is superseded by the one set in attachOkListener.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveClick();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeClick();
            }
        }).setCancelable(true).setOnCancelListener((new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EditFolderDialog.this.onCancel(dialog);
            }
        })).setView(view);
        return attachOkListener(builder.create());
    }

    // Replaces the positive button's click handling so the dialog stays open when validation fails
    private AlertDialog attachOkListener(final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The button is fetched inside the show listener because AlertDialog creates its
                // buttons only once it is shown. A View listener set directly skips the builder
                // listener's automatic dismiss.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositiveClick();
                    }
                });
            }
        });
        return dialog;
    }
}

/*
 * An untitled progress dialog that carries the folder in its arguments as a Serializable and sends
 * the rename request once, on its first start, with the base's listener.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/** Renames a folder on the server to the folder's (already changed) name. */
public class RenameFolderProgress extends BaseCommandCompleteDialog {

    private static final String ARG_FOLDER = "folder";

    public static RenameFolderProgress newInstance(MailBoxFolder folder) {
        RenameFolderProgress dialog = new RenameFolderProgress();
        Bundle args = createProgressArguments(0, R.string.dlg_renaming_folder);
        args.putSerializable(ARG_FOLDER, folder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void sendCommand() {
        // Reads back the folder that newInstance stored, so the command works from that folder's
        // current name.
        getDataManager().renameFolder((MailBoxFolder) getArguments().getSerializable(ARG_FOLDER), getRequestListener());
    }
}

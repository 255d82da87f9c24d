package ru.pelraro.ctrl.dialogs;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.mailbox.attachments.Attach;

/** Asks what to do with an attachment; the chosen AttachActions constant is the result. */
public class OpenAttachDialog extends ActionListDialog {

    public static OpenAttachDialog newInstance(Attach attach) {
        OpenAttachDialog dialog = new OpenAttachDialog();
        // The constants are shared: they carry the attach of the dialog shown last.
        for (AttachActions action : AttachActions.values()) {
            action.attach = attach;
        }
        dialog.setArguments(createArgs(R.string.dlg_attach_title, AttachActions.values()));
        return dialog;
    }

    public enum AttachActions implements ActionListDialog.Action {
        OPEN_ATTACH(R.string.dlg_attach_open),
        SAVE_ATTACH(R.string.dlg_attach_save),
        SAVE_AS_ATTACH(R.string.dlg_attach_save_as);

        private final int titleRes;
        private Attach attach;

        AttachActions(int titleRes) {
            this.titleRes = titleRes;
        }

        public Attach getAttach() {
            return attach;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(titleRes);
        }

        @Override
        public String getTagValue(Context context) {
            return name();
        }
    }
}

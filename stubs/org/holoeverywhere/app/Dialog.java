// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.Dialog (not served by any registry),
// written from the callers in this tree over android.app.Dialog.
package org.holoeverywhere.app;

import android.content.Context;

/** The dialog type every holo DialogFragment returns from onCreateDialog. */
public class Dialog extends android.app.Dialog {

    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, int theme) {
        super(context, theme);
    }
}

// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.Toast; callers use the inherited makeText and show.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}

// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.Toast (not served by any registry),
// written from the callers in this tree over android.widget.Toast. The callers use the inherited
// static makeText(...) and show().
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}

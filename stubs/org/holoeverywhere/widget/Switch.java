// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.Switch (not served by any registry),
// written from the callers in this tree over android.widget.Switch.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.Switch, over android.widget.Switch.
package org.holoeverywhere.widget;

import android.content.Context;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }
}

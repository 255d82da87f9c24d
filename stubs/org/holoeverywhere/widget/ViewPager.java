// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.ViewPager, over support-v4's ViewPager.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for android.support.v7.internal.widget.ActionBarView (the appcompat fork bundled with HoloEverywhere 2.x):
// a bar with an up arrow (android.R.id.home) and a title; further views may be added at its end.
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarView extends LinearLayout {

    /** Same values as android.app.ActionBar's display options. */
    private static final int DISPLAY_HOME_AS_UP = 4;
    private static final int DISPLAY_SHOW_TITLE = 8;

    private final TextView home;
    private final TextView title;

    public ActionBarView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (56 * density));
        setPadding(pad / 2, 0, pad, 0);
        home = new TextView(context);
        home.setId(android.R.id.home);
        home.setText("\u2190");
        home.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        home.setPadding(pad / 2, 0, pad / 2, 0);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(home);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setDisplayOptions(DISPLAY_SHOW_TITLE);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** A bit mask: 4 shows the up arrow, 8 the title. */
    public void setDisplayOptions(int options) {
        home.setVisibility((options & DISPLAY_HOME_AS_UP) != 0 ? View.VISIBLE : View.GONE);
        title.setVisibility((options & DISPLAY_SHOW_TITLE) != 0 ? View.VISIBLE : View.INVISIBLE);
    }
}

// Stand-in for android.support.v7.internal.widget.ActionBarView (HoloEverywhere 2.x's appcompat fork): up arrow, title.
package android.support.v7.internal.widget;

import android.app.ActionBar;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarView extends LinearLayout {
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
        setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** android.app.ActionBar's bits: 4 shows the up arrow, 8 the title. */
    public void setDisplayOptions(int options) {
        // Only the up-arrow and title bits take effect in this stub; other bits such as
        // DISPLAY_SHOW_HOME, DISPLAY_USE_LOGO and DISPLAY_SHOW_CUSTOM are ignored, though the real
        // action bar view acts on them.
        home.setVisibility((options & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? View.VISIBLE : View.GONE);
        title.setVisibility((options & ActionBar.DISPLAY_SHOW_TITLE) != 0 ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Builds a horizontal bar in code. The title is a white 18sp text that takes the remaining width,
 * and each action becomes a 48dp transparent icon button. addAction finds its insertion point from
 * the title's current position among the children.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A top bar: action buttons (in the order added) before a title. */
public class ActionBar extends LinearLayout {

    private final TextView titleView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xffffffff);
        titleView.setPadding(dp(12), 0, dp(12), 0);
        // Zero width with weight 1 makes the title fill whatever space the buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void addAction(final ActionButton action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(action.iconRes);
        // Colour 0 is fully transparent, so only the icon shows.
        button.setBackgroundColor(0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick();
            }
        });
        // Inserting at the title's current index places the new button after the earlier ones and
        // before the title.
        addView(button, indexOfChild(titleView), new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // Adding 0.5 rounds to the nearest pixel: 48 dp at density 1.33 is 63.84, which gives 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A subclass supplies onClick, and the enclosing bar reads iconRes directly when it builds the
     * button.
     */
    public abstract static class ActionButton {
        private final int iconRes;

        public ActionButton(int iconRes) {
            this.iconRes = iconRes;
        }

        protected abstract void onClick();
    }
}

// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.EditText (not served by any registry),
// written from the callers in this tree over android.widget.EditText.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Only passes the two standard view constructors to the slide stack view it extends, under the
 * same name in this package.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

public class SlideStackView extends ru.pelraro.view.slide.SlideStackView {

    public SlideStackView(Context context) {
        super(context);
    }

    public SlideStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

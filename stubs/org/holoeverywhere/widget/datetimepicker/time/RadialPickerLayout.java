// Stand-in for HoloEverywhere 2.x's datetimepicker RadialPickerLayout: here two 24-hour wheels, hour and minute.
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Unlike the library's touch-driven clock face, this shows two zero-padded NumberPicker wheels,
 * always 0–23 hours and 0–59 minutes.
 */
public class RadialPickerLayout extends LinearLayout {
    private final NumberPicker hours;
    private final NumberPicker minutes;

    public RadialPickerLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        hours = wheel(context, 23);
        minutes = wheel(context, 59);
    }

    private NumberPicker wheel(Context context, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMaxValue(max);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        addView(wheel);
        return wheel;
    }

    public void setTime(int hourOfDay, int minute) {
        hours.setValue(hourOfDay);
        minutes.setValue(minute);
    }

    public int getHours() {
        return hours.getValue();
    }

    public int getMinutes() {
        return minutes.getValue();
    }
}

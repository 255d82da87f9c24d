// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout (the radial
// clock face of the datetimepicker port): here two number wheels, hour and minute.
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

public class RadialPickerLayout extends LinearLayout {

    private final NumberPicker hours;
    private final NumberPicker minutes;

    public RadialPickerLayout(Context context, final boolean is24HourMode) {
        super(context);
        setGravity(Gravity.CENTER);
        hours = new NumberPicker(context);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        hours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int hour) {
                return is24HourMode ? String.format(Locale.US, "%02d", hour)
                        : ((hour + 11) % 12 + 1) + (hour < 12 ? " AM" : " PM");
            }
        });
        minutes = new NumberPicker(context);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int minute) {
                return String.format(Locale.US, "%02d", minute);
            }
        });
        addView(hours);
        addView(minutes);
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

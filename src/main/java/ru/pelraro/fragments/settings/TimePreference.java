/*
 * Keeps a time of day as a preference: hour and minute are packed into one long, persisted, and
 * shown as an HH:mm summary. A click shows a TimePickerFragment through the host activity's
 * support fragment manager, under a tag built from the class name and key. The picked time goes
 * through timeSetListener, which updates the fields, persists when the validator allows and
 * refreshes the summary and picker. Saved state records whether the picker was open along with its
 * bundle, and restoring drops any leftover picker fragment before showing a fresh one.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import com.my.mail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

public class TimePreference extends Preference implements
		TimePickerFragment.TimePickerCallback {

	private TimePickerFragment timePickerFragment;
	private long time;
	private boolean timeSet = false;
	/**
	 * When null, every picked time is persisted.
	 */
	private TimeValidator validator;
	private int hourOfDay;
	private int minute;
	private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(RadialPickerLayout radialPickerLayout, final int hourOfDay, final int minute) {
            // The calendar starts at epoch millisecond zero in the default time zone and gets only
            // hour and minute, so the millis passed on describe that time on that day, and the
            // fields are assigned inline. Only the packed hour and minute are stored; for example,
            // 7:30 stores 1822.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(Calendar.HOUR_OF_DAY, TimePreference.this.hourOfDay = hourOfDay);
            calendar.set(Calendar.MINUTE, TimePreference.this.minute = minute);

            persistTime(radialPickerLayout, calendar.getTimeInMillis(), hourOfDay, minute);
            updateSummary();
            updateDialog();
		}
	};

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return getStringDefault(a, index);
	}

	public TimePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimePreference(Context context) {
		this(context, null);
	}

	public TimePreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.timePreferenceStyle);
	}

	/**
	 * Returns 0 while timeSet is false; this value is also the fallback default in
	 * getStringDefault and onSetInitialValue.
	 */
	public long getTime() {
		return !timeSet ? 0 : time;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public TimeValidator getValidator() {
		return validator;
	}

	protected void showTimePicker(final Bundle state) {
		FragmentManager fm;
		timePickerFragment = getOrCreateFragment(state, true);
		int hourOfDay = this.hourOfDay;
		int minute = this.minute;
		// Values from a saved picker bundle win over the current fields when present.
		if(state != null){
			hourOfDay = state.getInt("hour_of_day", hourOfDay);
			minute = state.getInt("minute", minute);
		}
		timePickerFragment.initialize(timeSetListener, hourOfDay, minute, true);
		fm = Activity.extract(getContext(), true)
					.getSupportFragmentManager();
		// Allowing state loss lets the picker show even after the activity's state was saved.
		timePickerFragment.showAllowingStateLoss(fm, getFragmentTag());
	}

	@Override
	protected void onClick() {
		showTimePicker(null);
	}

	private TimePickerFragment getOrCreateFragment(final Bundle state,
			boolean isNeedCreate) {
		// updateDialog passes false, so it only updates a picker that already exists.
		if (timePickerFragment == null && isNeedCreate) {
			timePickerFragment = new TimePickerFragment();
		}
		return timePickerFragment;
	}

	@Override
	public void onDetach() {
		timePickerFragment = null;
	}

	private String getFragmentTag() {
		return getClass().getName() + "@" + getKey();
	}

	/**
	 * A missing or empty XML default becomes the string of getTime(), e.g. "0".
	 */
	protected String getStringDefault(TypedArray ta, int index) {
		final String defaultValue = ta.getString(index);
		return defaultValue == null || defaultValue.length() == 0 ? String
				.valueOf(getTime()) : defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restoring reads the persisted long; otherwise the default is used as a Long or parsed
		// from its string, and an unparsable value falls back to getTime().
		defaultValue = restoreValue ? getPersistedLong(getTime())
				: defaultValue;
		long deserializedTime = 0;
		try {
			deserializedTime = defaultValue instanceof Long ? (Long) defaultValue
					: Long.parseLong(String.valueOf(defaultValue));
		} catch (Exception e) {
			deserializedTime = getTime();
		}
		setTimeValue(deserializedTime);
	}

	public void persistTime(RadialPickerLayout radialPickerLayout, long timeMillis, int hourOfDay, int minute) {
        // Writes only when there is no validator or it accepts the time; the packed value, not
        // timeMillis, is stored.
        if (validator == null || validator.validate(this, timeMillis, hourOfDay, minute)) {
            persistLong(packTime(hourOfDay, minute));
        }
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
		updateDialog();
	}

	public void setMinute(int minute) {
		this.minute = minute;
		updateDialog();
	}

	private void setTimeValue(final long deserializedTime) {
		setHourOfDay(unpackHour(deserializedTime));
		setMinute(unpackMinute(deserializedTime));
		updateSummary();
	}

	protected void updateSummary() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		// Uses 24-hour format, e.g. hour 7 and minute 5 give "07:05".
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		setSummary(timeFormat.format(calendar.getTime()));
	}

	protected void updateDialog() {
		TimePickerFragment fragment = getOrCreateFragment(null, false);
		if (fragment != null) {
			fragment.setTime(hourOfDay, minute);
			fragment.initialize(timeSetListener, hourOfDay, minute, true);
		}
	}

	/**
	 * Bits 8-15 hold the hour and bits 0-7 the minute.
	 */
	private static final int HOUR_MASK = 0xff00;
	private static final int MINUTE_MASK = 0x00ff;

	// hour goes into the high byte, minute into the low byte
	public static long packTime(final int hour, final int minute) {
		// For example, 23:45 packs to 23 << 8 | 45 = 5933, and the masks unpack 5933 back to 23
		// and 45.
		return (hour << 8) | minute;
	}

	public static int unpackHour(final long time) {
		return (int) ((HOUR_MASK & time) >> 8);
	}

	public static int unpackMinute(final long time) {
		return (int) (MINUTE_MASK & time);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState is unpacked; any other state goes straight to the superclass.
		if (state != null && state.getClass().equals(SavedState.class)) {
			SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			FragmentManager fm;
			// A picker fragment that the fragment manager recreated was never initialized by this
			// object, so it is removed at once. If it was showing, a fresh one is then shown with
			// the saved bundle.
			if (timePickerFragment == null) {
				fm = Activity.extract(getContext(), true)
						.getSupportFragmentManager();
				timePickerFragment = (TimePickerFragment) fm
						.findFragmentByTag(getFragmentTag());
				if (timePickerFragment != null) {
					fm.beginTransaction().remove(timePickerFragment)
							.commitAllowingStateLoss();
					fm.executePendingTransactions();
					timePickerFragment = null;
				}
			}
			if (savedState.dialogShowing) {
				showTimePicker(savedState.dialogState);
			}
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState myState = new SavedState(superState);
		Bundle state = new Bundle();
		// The picker counts as open while its fragment is added.
		if (timePickerFragment != null && timePickerFragment.isAdded()) {
			myState.dialogShowing = true;
			timePickerFragment.onSaveInstanceState(state);
		}
		// dialogState is never null: it is an empty bundle when the picker was closed.
		myState.dialogState = state;
		return myState;
	}

	private static class SavedState extends BaseSavedState {
		boolean dialogShowing;
		Bundle dialogState;

		/**
		 * Reads the flag as an int, 1 for true, then the bundle, in the order that writeToParcel
		 * writes them.
		 */
		public SavedState(Parcel source) {
			super(source);
			dialogShowing = source.readInt() == 1;
			dialogState = source.readBundle();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(dialogShowing ? 1 : 0);
			dest.writeBundle(dialogState);
		}
	}

	/**
	 * Returns true to allow persisting; receives the epoch-day millis and the raw hour and minute.
	 */
	public interface TimeValidator {
		boolean validate(TimePreference pref, final long timeMillis, final int hourOfDay,
                         final int minute);
	}

}

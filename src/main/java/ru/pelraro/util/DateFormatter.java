/*
 * Formats a mail timestamp with the platform's locale-aware date utilities. It shows only the time
 * when the timestamp falls on today's calendar day, and an abbreviated-month date otherwise.
 */
package ru.pelraro.util;

import java.util.Calendar;

import android.content.Context;
import android.text.format.DateUtils;

/** Mail dates: the time for today, the date otherwise. */
public final class DateFormatter {

    private static final DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
    }

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    public String format(long millis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        // Today means the same year and day of year in the default time zone, so a mail from
        // yesterday at 23:59 shows its date even one minute later.
        boolean today = now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
        int flags = today ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, millis, flags);
    }
}

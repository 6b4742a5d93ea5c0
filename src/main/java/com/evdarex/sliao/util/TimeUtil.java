package com.evdarex.sliao.util;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times as the screens show them.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * A length of time: "mm:ss", or "HH:mm:ss" from an hour on.
     */
    public static String getHMTime(int seconds) {
        int s = Math.max(seconds, 0);
        return s >= 3600
                ? String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    /**
     * The day a date written as the app writes dates (app_common_date_format) stands for; today
     * when the text is no such date.
     */
    public static Calendar getStringToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(Utils.getApp().getString(R.string.app_common_date_format), Locale.getDefault()).parse(date));
        } catch (ParseException | NullPointerException e) {
            // keeps today
        }
        return calendar;
    }
}

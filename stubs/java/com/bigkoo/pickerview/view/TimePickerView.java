/* Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view), not served by any
 * registry here: shows the platform DatePickerDialog, or TimePickerDialog when only hours and
 * minutes are shown, and hands the picked time to the listener. */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A time picker. Build it with {@link com.bigkoo.pickerview.builder.TimePickerBuilder}.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar startDate;
    private final Calendar endDate;
    private Calendar date;

    /**
     * @param type fields shown (year, month, day, hours, minutes, seconds); null shows the date
     */
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** Sets the time the picker opens on; null means now. */
    public void setDate(Calendar date) {
        this.date = date;
    }

    /** Opens the picker; confirming it calls the listener with the picked time. */
    public void show() {
        final Calendar picked = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        if (showsTimeOnly()) {
            new TimePickerDialog(context, (view, hour, minute) -> {
                picked.set(Calendar.HOUR_OF_DAY, hour);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                listener.onTimeSelect(picked.getTime(), view);
            }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(context)).show();
            return;
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            picked.set(year, month, day);
            listener.onTimeSelect(picked.getTime(), view);
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        dialog.show();
    }

    /** True when no year, month or day field is shown but hours or minutes are. */
    private boolean showsTimeOnly() {
        return type != null && type.length >= 5
                && !type[0] && !type[1] && !type[2] && (type[3] || type[4]);
    }
}

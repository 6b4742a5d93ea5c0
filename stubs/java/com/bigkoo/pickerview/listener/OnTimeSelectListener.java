/* Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview.listener), not
 * served by any registry here: the callback that receives the picked time. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the time picked in a {@link com.bigkoo.pickerview.view.TimePickerView}.
 */
public interface OnTimeSelectListener {

    /**
     * @param date the picked date and time
     * @param v    the view the pick was confirmed from
     */
    void onTimeSelect(Date date, View v);
}

/*
 * Stand-in for Android-PickerView's TimePickerView (not served by any registry): the wheels with
 * the library's ids year, month, day, hour, min and second (android.widget.NumberPicker in the
 * app's layout), those not chosen by the type hidden, starting at the given date. returnData()
 * hands the chosen date on.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] WHEEL_IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final OnTimeSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[WHEEL_IDS.length];

    public TimePickerView(Context context, int layoutRes, CustomListener customListener,
                          OnTimeSelectListener listener, boolean[] type, Calendar date) {
        super(context, layoutRes, customListener, false, true);
        this.listener = listener;
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = contentView.findViewById(WHEEL_IDS[i]);
            wheels[i].setMinValue(RANGES[i][0]);
            wheels[i].setMaxValue(RANGES[i][1]);
            wheels[i].setVisibility(type == null || type[i] ? View.VISIBLE : View.GONE);
        }
        Calendar start = date != null ? date : Calendar.getInstance();
        wheels[0].setValue(start.get(Calendar.YEAR));
        wheels[1].setValue(start.get(Calendar.MONTH) + 1);
        fitDays();
        wheels[2].setValue(start.get(Calendar.DAY_OF_MONTH));
        wheels[3].setValue(start.get(Calendar.HOUR_OF_DAY));
        wheels[4].setValue(start.get(Calendar.MINUTE));
        wheels[5].setValue(start.get(Calendar.SECOND));
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
    }

    /** The day wheel runs to the last day of the chosen month. */
    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void returnData() {
        if (listener != null) {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                    wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
            listener.onTimeSelect(chosen.getTime(), contentView);
        }
    }
}

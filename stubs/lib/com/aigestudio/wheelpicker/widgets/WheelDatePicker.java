// Stand-in for the WheelPicker library (not served by the registry): only what this app calls.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Year, month and day wheels, starting on today (years 1900 to this year). Each turn goes to the
 * OnDateSelectedListener with the date now shown.
 */
public class WheelDatePicker extends LinearLayout {
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private OnDateSelectedListener mListener;

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        mYear = addWheel(1900, today.get(Calendar.YEAR), today.get(Calendar.YEAR));
        mMonth = addWheel(1, 12, today.get(Calendar.MONTH) + 1);
        mDay = addWheel(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addWheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onChanged();
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void onChanged() {
        // The day range follows the month shown (e.g. 29 days for February 2000).
        mDay.setMaxValue(new GregorianCalendar(getCurrentYear(), getCurrentMonth() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        if (mListener != null) {
            mListener.onDateSelected(this, new GregorianCalendar(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay()).getTime());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentYear() {
        return mYear.getValue();
    }

    /** 1 to 12. */
    public int getCurrentMonth() {
        return mMonth.getValue();
    }

    public int getCurrentDay() {
        return mDay.getValue();
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        mYear.setWrapSelectorWheel(cyclic);
        mMonth.setWrapSelectorWheel(cyclic);
        mDay.setWrapSelectorWheel(cyclic);
    }

    /** Look only: the stand-in's wheels keep their default look (also the setters below). */
    public void setVisibleItemCount(int count) {
    }

    public void setAtmospheric(boolean atmospheric) {
    }

    public void setCurtain(boolean curtain) {
    }

    public void setCurved(boolean curved) {
    }
}

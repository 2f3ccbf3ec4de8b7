// Stand-in for the Android-PickerView library (not served by the registry): only what this app calls.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Picks a date/time on one wheel per shown field. Year, month and day stay within the range date
 * (default 1900-01-01 to 2100-12-31); each wheel shows its values with their labels (年, 月, ...) as
 * displayed values, and every turn of a wheel goes to the change listener.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Calendar start;
    private final Calendar end;
    /** Current year, month (0-based), day, hour, minute, second. */
    private final int[] values = new int[6];
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            values[i] = date.get(FIELDS[i]);
        }
        start = options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1);
        end = options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31);
        for (int i = 0; i < 6; i++) {
            if (options.type[i]) {
                pickers[i] = addWheel();
                final int field = i;
                pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        values[field] = newVal;
                        update();
                        if (mOptions.timeSelectChangeListener != null) {
                            mOptions.timeSelectChangeListener.onTimeSelectChanged(getTime());
                        }
                    }
                });
            }
        }
        update();
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
            root.addView(custom);
            // If the inflated layout has no ViewGroup with the id timepicker, the wheels go
            // straight into the root here. The library looks that view up by id and expects the
            // layout to contain it.
            View holder = custom.findViewById(custom.getResources().getIdentifier("timepicker", "id",
                    custom.getResources().getResourcePackageName(options.layoutRes)));
            (holder instanceof ViewGroup ? (ViewGroup) holder : root).addView(wheels);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        } else {
            addTitleBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData(v);
                }
            });
            root.addView(wheels);
        }
    }

    /** Hands the time on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        returnData(null);
    }

    private void returnData(View v) {
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(getTime(), v);
        }
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private int min(int i) {
        int year = start.get(Calendar.YEAR);
        int month = start.get(Calendar.MONTH);
        switch (i) {
            case 0:
                return year;
            case 1:
                return values[0] == year ? month : 0;
            case 2:
                return values[0] == year && values[1] == month ? start.get(Calendar.DAY_OF_MONTH) : 1;
            default:
                return 0;
        }
    }

    private int max(int i) {
        int year = end.get(Calendar.YEAR);
        int month = end.get(Calendar.MONTH);
        switch (i) {
            case 0:
                return year;
            case 1:
                return values[0] == year ? month : 11;
            case 2:
                int days = new GregorianCalendar(values[0], values[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                return values[0] == year && values[1] == month ? Math.min(days, end.get(Calendar.DAY_OF_MONTH)) : days;
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Keeps each field within its range (in order, as month and day depend on the ones before). */
    private void update() {
        for (int i = 0; i < 6; i++) {
            values[i] = Math.max(min(i), Math.min(max(i), values[i]));
            if (pickers[i] != null) {
                String label = mOptions.labels[i] == null ? "" : mOptions.labels[i];
                String[] texts = new String[max(i) - min(i) + 1];
                for (int j = 0; j < texts.length; j++) {
                    texts[j] = (i == 1 ? min(i) + j + 1 : min(i) + j) + label;
                }
                pickers[i].setDisplayedValues(null);
                pickers[i].setMinValue(min(i));
                pickers[i].setMaxValue(max(i));
                pickers[i].setDisplayedValues(texts);
                pickers[i].setValue(values[i]);
            }
        }
    }
}

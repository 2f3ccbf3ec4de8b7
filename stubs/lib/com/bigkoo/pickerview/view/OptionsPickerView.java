// Stand-in for the Android-PickerView library (not served by the registry): only what this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Picks an option on the first wheel and one of that option's sub-options on the second; submit
 * hands both indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<? extends List<?>> options2;
    private int option1;
    private int option2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        option1 = options.option1;
        option2 = options.option2;
        addTitleBar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptions.optionsSelectListener != null) {
                    mOptions.optionsSelectListener.onOptionsSelect(option1, option2, 0, v);
                }
            }
        });
        wheel1 = addWheel();
        wheel2 = addWheel();
        root.addView(wheels);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option1 = newVal;
                option2 = fill(wheel2, options2.get(option1), mOptions.restoreItem ? 0 : option2);
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option2 = newVal;
            }
        });
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        options2 = options2Items;
        option1 = fill(wheel1, options1Items, option1);
        if (options2 == null) {
            wheel2.setVisibility(View.GONE);
        } else {
            option2 = fill(wheel2, options2.get(option1), option2);
        }
    }

    /** Shows the items on the wheel with the given one selected (kept in range); returns it. */
    private static int fill(NumberPicker wheel, List<?> items, int selected) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
        return wheel.getValue();
    }
}

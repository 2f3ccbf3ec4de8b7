// Stand-in for the RWidgetHelper library (not served by the registry): only what this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * RadioButton styled from code through getHelper() (checked and normal colours).
 */
public class RRadioButton extends RadioButton {
    private final RBaseHelper<RRadioButton> mHelper;

    public RRadioButton(Context context) {
        this(context, null);
    }

    public RRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.radioButtonStyle);
        mHelper = new RBaseHelper<>(context, this, attrs);
    }

    public RBaseHelper<RRadioButton> getHelper() {
        return mHelper;
    }
}

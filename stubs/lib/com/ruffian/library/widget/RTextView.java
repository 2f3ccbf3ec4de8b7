// Stand-in for the RWidgetHelper library (not served by the registry): only what this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * TextView styled from code through getHelper().
 */
public class RTextView extends TextView {
    private final RBaseHelper<RTextView> mHelper;

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new RBaseHelper<>(context, this, attrs);
    }

    public RBaseHelper<RTextView> getHelper() {
        return mHelper;
    }
}

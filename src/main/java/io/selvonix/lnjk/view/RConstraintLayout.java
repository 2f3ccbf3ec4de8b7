package io.selvonix.lnjk.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * A ConstraintLayout whose background (colours, corners, border) is set through an RBaseHelper,
 * like the R widgets.
 */
public class RConstraintLayout extends ConstraintLayout {

    private RBaseHelper<ConstraintLayout> mHelper;

    public RConstraintLayout(Context context) {
        this(context, null);
    }

    public RConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new RBaseHelper<ConstraintLayout>(context, this, attrs);
    }

    public RBaseHelper<ConstraintLayout> getHelper() {
        return mHelper;
    }
}

/*
 * Sets the underline flag on the view's own paint once, during construction, so all text drawn
 * later is underlined. The shorter constructors both lead to the three-argument one.
 */
package com.selredor.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose text is drawn underlined, used for tappable links such as agreements.
 */
public class UnderLineTextView extends AppCompatTextView {

    public UnderLineTextView(Context context) {
        this(context, null);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        // textViewStyle as the default style keeps the theme's usual text look.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // OR keeps the paint's other flags set.
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getPaint().setAntiAlias(true);
    }
}

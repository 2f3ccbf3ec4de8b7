// Stand-in for the RWidgetHelper library (not served by the registry): only what this app calls.
package com.ruffian.library.widget.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Styles its view from code: a rounded background with border for the normal state and its own
 * colour (or gradient) for the checked state, and for text views a normal and a checked text
 * colour. The background is set only once a background setter is called, the text colour only once
 * a text colour setter is.
 */
public class RBaseHelper<T extends View> {
    protected final T mView;
    private int mBackgroundNormal;
    private Integer mBackgroundChecked;
    private int[] mBackgroundCheckedArray;
    private GradientDrawable.Orientation mOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
    private int mBorderColorNormal;
    private int mBorderWidthNormal;
    private float mCornerRadius;
    private int mTextColorNormal;
    private Integer mTextColorChecked;

    /**
     * The attrs are ignored here, while RWidgetHelper reads its styling attributes from the layout
     * XML, so in this stub only the setters called from code change the view.
     */
    public RBaseHelper(Context context, T view, AttributeSet attrs) {
        mView = view;
        if (view instanceof TextView) {
            mTextColorNormal = ((TextView) view).getCurrentTextColor();
        }
    }

    public RBaseHelper<T> setBackgroundColorNormal(int color) {
        mBackgroundNormal = color;
        return applyBackground();
    }

    public RBaseHelper<T> setBackgroundColorChecked(int color) {
        mBackgroundChecked = color;
        return applyBackground();
    }

    public RBaseHelper<T> setBackgroundColorCheckedArray(int[] colors) {
        mBackgroundCheckedArray = colors;
        return applyBackground();
    }

    public RBaseHelper<T> setGradientOrientation(GradientDrawable.Orientation orientation) {
        mOrientation = orientation;
        return applyBackground();
    }

    public RBaseHelper<T> setBorderColorNormal(int color) {
        mBorderColorNormal = color;
        return applyBackground();
    }

    public RBaseHelper<T> setBorderWidthNormal(int width) {
        mBorderWidthNormal = width;
        return applyBackground();
    }

    public RBaseHelper<T> setCornerRadius(float radius) {
        mCornerRadius = radius;
        return applyBackground();
    }

    public RBaseHelper<T> setTextColorNormal(int color) {
        mTextColorNormal = color;
        return applyTextColor();
    }

    public RBaseHelper<T> setTextColorChecked(int color) {
        mTextColorChecked = color;
        return applyTextColor();
    }

    private RBaseHelper<T> applyBackground() {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(mBackgroundNormal);
        normal.setStroke(mBorderWidthNormal, mBorderColorNormal);
        normal.setCornerRadius(mCornerRadius);
        GradientDrawable checked;
        if (mBackgroundCheckedArray != null) {
            checked = new GradientDrawable(mOrientation, mBackgroundCheckedArray);
        } else {
            checked = new GradientDrawable();
            checked.setColor(mBackgroundChecked != null ? mBackgroundChecked : mBackgroundNormal);
        }
        checked.setCornerRadius(mCornerRadius);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, checked);
        background.addState(new int[0], normal);
        mView.setBackground(background);
        return this;
    }

    private RBaseHelper<T> applyTextColor() {
        if (mView instanceof TextView) {
            int checked = mTextColorChecked != null ? mTextColorChecked : mTextColorNormal;
            ((TextView) mView).setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checked, mTextColorNormal}));
        }
        return this;
    }
}

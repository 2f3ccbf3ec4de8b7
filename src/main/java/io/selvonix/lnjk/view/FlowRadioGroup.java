/*
 * onMeasure and onLayout make the same row-breaking walk over the visible children, margins
 * included. A child starts a new row when the current row already holds something and the child
 * would pass the available width. Each row is as tall as its tallest child. onMeasure adds up the
 * row heights and keeps the widest row, and onLayout places children with the sizes measured
 * there, so the two walks have to break rows alike.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right and starts a new row when the next button
 * would pass the right edge. Checking works as in RadioGroup.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under an UNSPECIFIED width the size carries no limit, so every child stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The rowWidth > 0 test gives a child wider than the line a row of its own, with no
            // empty row before it. With maxWidth 300 and three 120-wide children, the third finds
            // 240 + 120 > 300 and starts row two, so height is the two row heights added.
            if (bounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // This adds the last row; with no visible children the height stays 0 and only padding is
        // measured.
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in the group's own coordinates, so layout breaks rows against the
        // width the group actually got.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same break rule as onMeasure, except that it tests the right edge instead of a
            // width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

// Stand-in for the RuleView widget (not served by the registry): only what this app calls.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler: the value under the centre line is the current one. Ticks are one unit apart
 * (10dp), every perCount-th tick is long and labelled. Dragging moves the ruler; each new value goes
 * to the OnValueChangedListener.
 */
public class RuleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGap;
    private float mMin = 0;
    private float mMax = 100;
    private float mUnit = 1;
    private int mPerCount = 10;
    private float mCurrent = 50;
    private float mDownX;
    private float mDownValue;
    private OnValueChangedListener mListener;

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    public RuleView(Context context) {
        this(context, null);
    }

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mGap = 10 * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets range, current value, unit (value per tick) and ticks per long tick. Throws if the
     * current value lies outside min..max.
     */
    public void setValue(float min, float max, float current, float unit, int perCount) {
        if (min > max || current < min || current > max) {
            throw new IllegalArgumentException("current value " + current + " outside " + min + ".." + max);
        }
        mMin = min;
        mMax = max;
        mUnit = unit;
        mPerCount = perCount;
        moveTo(current, true);
    }

    /** Throws if the value lies outside min..max. */
    public void setCurrentValue(float value) {
        if (value < mMin || value > mMax) {
            throw new IllegalArgumentException("value " + value + " outside " + mMin + ".." + mMax);
        }
        moveTo(value, true);
    }

    public float getCurrentValue() {
        return mCurrent;
    }

    public float getMinValue() {
        return mMin;
    }

    public float getMaxValue() {
        return mMax;
    }

    /** Snaps the value to the nearest tick within range and reports it if it changed (or always). */
    private void moveTo(float value, boolean always) {
        int ticks = Math.round((Math.max(mMin, Math.min(mMax, value)) - mMin) / mUnit);
        // Rounded to 4 decimals so that e.g. 0.1 steps give 5.1, not 5.1000004.
        float snapped = Math.min(mMax, Math.round((mMin + ticks * mUnit) * 10000) / 10000f);
        if (snapped == mCurrent && !always) {
            return;
        }
        mCurrent = snapped;
        invalidate();
        if (mListener != null) {
            mListener.onValueChanged(mCurrent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mCurrent;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveTo(mDownValue - (event.getX() - mDownX) / mGap * mUnit, false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(density);
        int total = Math.round((mMax - mMin) / mUnit);
        int current = Math.round((mCurrent - mMin) / mUnit);
        for (int i = 0; i <= total; i++) {
            float x = centerX + (i - current) * mGap;
            if (x < -mGap || x > getWidth() + mGap) {
                continue;
            }
            boolean longTick = i % mPerCount == 0;
            canvas.drawLine(x, 0, x, height * (longTick ? 0.45f : 0.25f), mPaint);
            if (longTick) {
                float value = mMin + i * mUnit;
                String text = value == (int) value ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10) / 10f);
                canvas.drawText(text, x, height * 0.8f, mPaint);
            }
        }
        mPaint.setColor(0xFF24AD9D);
        mPaint.setStrokeWidth(2 * density);
        canvas.drawLine(centerX, 0, centerX, height * 0.55f, mPaint);
    }
}

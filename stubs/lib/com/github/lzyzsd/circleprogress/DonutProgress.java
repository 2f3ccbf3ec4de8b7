// Stand-in for the CircleProgress library (not served by the registry): only what this app calls.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing progress of max (default 100) as a finished arc over the unfinished track, with the
 * percentage in the middle.
 */
public class DonutProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private int mMax = 100;
    private int mTextColor = 0xFF42A5F5;
    private int mStartingDegree;
    private int mFinishedColor = 0xFF42A5F5;
    private int mUnfinishedColor = 0xFFCCCCCC;
    private float mFinishedWidth;
    private float mUnfinishedWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFinishedWidth = mUnfinishedWidth = 10 * getResources().getDisplayMetrics().density;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    /** Angle of the arc's start: 0 is three o'clock, 270 is twelve o'clock. */
    public void setStartingDegree(int degree) {
        mStartingDegree = degree;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        mUnfinishedColor = color;
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        mFinishedWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        mUnfinishedWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(mFinishedWidth, mUnfinishedWidth) / 2;
        float size = Math.min(getWidth(), getHeight());
        mRect.set(inset, inset, size - inset, size - inset);
        float fraction = mMax > 0 ? Math.max(0, Math.min(1, mProgress / mMax)) : 0;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mUnfinishedColor);
        mPaint.setStrokeWidth(mUnfinishedWidth);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mFinishedColor);
        mPaint.setStrokeWidth(mFinishedWidth);
        canvas.drawArc(mRect, mStartingDegree, fraction * 360, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(size / 6);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text is the rounded share of max: progress 30 of max 60 gives 0.5 and prints 50%.
        // The library instead prints the progress value itself between its prefix and suffix text.
        canvas.drawText(Math.round(fraction * 100) + "%", size / 2, size / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}

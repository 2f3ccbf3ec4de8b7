/*
 * Draws a row of six rounded coloured segments along the bottom of the view. Above the segment for
 * the current level it draws a filled circle in that segment's colour, with a circle-cropped head
 * image inset inside it. setRatting stores the level and starts an asynchronous Glide load. The
 * bitmap reaches mHead later, and each change calls invalidate, so onDraw shows the bare circle
 * until the image is ready or if the load fails. onMeasure asks for a height of 56dp plus vertical
 * padding.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Blood pressure grade bar: six coloured segments, from low (blue) through normal (green) to
 * severe (red), with the user's round head image standing over the segment of the current level.
 * Levels count from 1.
 */
public class ColorfulRatingBar extends View {

    /**
     * One colour per segment; the array length sets the number of segments and the upper end of
     * the level clamp in onDraw.
     */
    private static final int[] COLORS = {0xFF4FC3F7, 0xFF29D0C0, 0xFF9CCC65, 0xFFFFCA28, 0xFFFF9800, 0xFFF44336};

    /**
     * Shared by the segments and the head circle, with its colour set before each shape, so onDraw
     * creates no new Paint.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each segment and then for the image bounds.
     */
    private final RectF mRect = new RectF();
    /**
     * Stays null until a load succeeds and is reset to null on failure. A new setRatting does not
     * clear it, so the previous image shows until the new one arrives.
     */
    private Bitmap mHead;
    private int mLevel;

    public ColorfulRatingBar(Context context) {
        super(context);
    }

    public ColorfulRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatting(String headImg, int level) {
        mLevel = level;
        Glide.with(getContext()).asBitmap().load(headImg)
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mHead = resource;
                        invalidate();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mHead = null;
                        invalidate();
                    }
                });
        // Redraws at once so the circle moves to the new level without waiting for the image.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an AT_MOST spec smaller than 56dp plus padding, resolveSize takes the smaller
        // size, and the head radius in onDraw shrinks to fit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(dp(56) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, 600px of content width gives 100px per segment.
        float segment = width / COLORS.length;
        float barHeight = dp(8);
        float barTop = getHeight() - getPaddingBottom() - barHeight;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            // Insetting each end by 1dp leaves a 2dp gap between neighbouring segments.
            mRect.set(left + segment * i + dp(1), barTop, left + segment * (i + 1) - dp(1), barTop + barHeight);
            // A corner radius of half the bar height gives each segment round ends.
            canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mPaint);
        }

        // The head stands over its level's segment; a level outside 1..6 stands at the nearer end.
        int index = Math.max(0, Math.min(COLORS.length - 1, mLevel - 1));
        // The radius is at most 20dp and shrinks so the circle fits between the top padding and a
        // 6dp gap above the bar. At density 2 with height 112 and no padding, barTop is 96, the
        // fit limit is (96 - 12) / 2 = 42, and the radius is 40.
        float radius = Math.min(dp(20), (barTop - dp(6) - getPaddingTop()) / 2);
        // This centres the circle on its segment; index 2 with 100px segments and no left padding
        // gives cx = 250.
        float cx = left + segment * index + segment / 2;
        float cy = barTop - dp(6) - radius;
        mPaint.setColor(COLORS[index]);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mHead != null) {
            // The image is 2dp smaller than the circle, so a ring of the level colour shows around
            // it.
            float inner = radius - dp(2);
            mRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
            // A null source rect draws the whole bitmap scaled into mRect.
            canvas.drawBitmap(mHead, null, mRect, null);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 1dp at density 2.625
        // gives 3.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

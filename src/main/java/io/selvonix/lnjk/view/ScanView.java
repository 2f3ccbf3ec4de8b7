/*
 * Draws a white overlay the size of the view with a round transparent hole. The hole is centered
 * horizontally at one third of the height, with a radius of one third of the width. Each onDraw
 * builds a circle bitmap and a full rectangle bitmap from the sizes saved in onMeasure, combines
 * them with SRC_OUT in an offscreen layer and then recycles both.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {

    private Paint mPaint;
    private int measuredWidth;
    private int measuredHeight;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setFilterBitmap(false);
        // SRC_OUT keeps the drawn source only where the layer underneath is still transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //用SRC_OUT混合，在矩形中挖空圆形区域
        final Bitmap src = createRectBitmap();
        final Bitmap dst = createCircleBitmap();
        // The separate layer makes the blend act only on these two bitmaps, not on whatever is
        // already drawn behind the view.
        canvas.saveLayer(0, 0, measuredWidth, measuredHeight, null, Canvas.ALL_SAVE_FLAG);
        // Drawn onto the empty layer first, the circle survives whole; the rectangle drawn next
        // survives only outside it, which leaves the hole.
        canvas.drawBitmap(dst, 0, 0, mPaint);
        canvas.drawBitmap(src, 0, 0, mPaint);
        src.recycle();
        dst.recycle();
        invalidate();
    }

    /**
     * 生成圆形Bitmap,圆心位于view水平居中、高度三分之一处
     */
    private Bitmap createCircleBitmap() {
        // createBitmap rejects a zero width or height, so drawing needs a measured size above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        //圆心的x,y坐标
        int circleX = (int) (measuredWidth / 2f);
        // For a 900 by 1200 view the center is (450, 400) and the radius is 900 / 3 = 300.
        int circleY = (int) (measuredHeight / 3f);
        canvas.drawCircle(circleX, circleY, measuredWidth / 3, paint);
        return bitmap;
    }

    /**
     * 生成和View等大的矩形Bitmap
     */
    private Bitmap createRectBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(0, 0, measuredWidth, measuredHeight), paint);
        return bitmap;
    }

}

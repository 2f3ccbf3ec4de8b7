/*
 * Shows the menu by scrolling its own content sideways. The menu children are laid out past the
 * right edge, and scrollX, kept within 0..mMenuWidth, reveals them. onInterceptTouchEvent watches
 * each gesture and takes it over once it is mostly horizontal past the touch slop. onTouchEvent
 * then follows the finger and, on release, starts a Scroller, which computeScroll applies frame by
 * frame. mDownX, mLastX and mDragging are shared by both touch handlers, so the values set while
 * intercepting carry into onTouchEvent.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are menu buttons lying to
 * the right of it. Dragging the row left shows the menu; on release it opens fully if more than
 * half is shown, otherwise it closes. A tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Drives the 200ms settle animation that computeScroll reads.
     */
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * The sum of visible menu widths, recomputed on each measure; it is both the scroll limit and,
     * halved, the threshold for opening.
     */
    private int mMenuWidth;
    private float mDownX;
    private float mDownY;
    /**
     * The x of the previous event, so each move scrolls by the distance since then.
     */
    private float mLastX;
    private boolean mDragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        // Aborting first stops later animation frames from scrolling the row back open.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children the row takes the spec's width and zero height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // The row width follows the content unless the parent fixes it.
            width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menus keep their own width and take the content's height.
            measureChild(menu, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec);
            // Re-measures with the menu's own width as EXACTLY, so both of its dimensions are
            // fixed.
            menu.measure(MeasureSpec.makeMeasureSpec(menu.getMeasuredWidth(), MeasureSpec.EXACTLY), menuHeightSpec);
            mMenuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content spans the whole row and the menus follow it. For a 1080-wide row with
            // two 200-wide menus, the menus sit at 1080..1280 and 1280..1480, and mMenuWidth is
            // 400.
            int w = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + w, child.getMeasuredHeight());
            x += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mLastX is reset too, so the first scroll after a takeover does not jump.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A touch during an animation stops the row where it is, so the finger takes over
                // from the current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Motion must pass the slop and be wider than it is tall, so vertical scrolls go
                // on to the parent list.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    // Stops the parent list from taking the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it instead of clicking the content.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothScrollTo(0);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Returning true keeps the rest of the gesture here when no child took the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE:
                // In this path the slop test ignores vertical distance.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left raises the scroll, which is clamped to 0..mMenuWidth.
                    // At scroll 100, a move from x 500 to 460 gives 140.
                    int scroll = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, scroll)), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles on the nearer end; a plain tap closes the row.
                smoothScrollTo(mDragging && getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0);
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // The distance may be negative, when closing.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its position and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }
}

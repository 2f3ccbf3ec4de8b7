/*
 * Abstract banner that pages through a data list in a ViewPager, with optional timed auto-advance
 * and an optional indicator overlay. Subclasses supply item views and click handling, and may
 * supply an indicator view. init reads the layout attributes and builds the pager and indicator,
 * and then setSource installs an adapter over the list. A delayed handler message drives
 * auto-advance: startScrolling schedules it, showNext moves one page and schedules again, and a
 * touch or onStop cancels it. Page-change callbacks are passed on to the indicator and to one
 * external listener.
 */
package com.selredor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import io.selvonix.lnjk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E>
        extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final int MSG_AUTO_SCROLL = 0;

    @FloatRange(from = 0.0, to = 1.0)
    private float mAspectRatio;                 // 宽高比
    /**
     * Counted in seconds and turned into milliseconds in startScrolling, so the default of 5 gives
     * a 5000 ms delay.
     */
    private long mInterval;                     // 轮播间隔时间（秒）
    private boolean mIsAutoScrolling;           // 是否正在自动轮播
    private boolean mIsLoopEnable;              // 是否启用无限轮播
    private boolean mIsAutoScrollEnable;        // 是否允许自动轮播
    /**
     * Index into mData, always reduced modulo the data size in onPageSelected, while the pager
     * itself may report larger indices.
     */
    private int mCurrentPosition;               // 当前所处位置
    private ViewPager mViewPager;               // 轮播容器
    private PageIndicator mIndicator;           // 位置指示器
    /**
     * setSource stores the caller's list by reference, and the adapter reads it on each call.
     */
    private List<E> mData = new ArrayList<>();  // 数据源
    private Handler mHandler = new LoopHandler(this);           // 计时信息
    private ViewPager.OnPageChangeListener mOnPageChangeListener;       // 滚动监听
    private Class<? extends ViewPager.PageTransformer> mTransformerClass;

    /**
     * 消息发送静态类
     */
    private static class LoopHandler extends Handler {
        /**
         * The banner is held weakly, so a queued delayed message does not keep the banner
         * reachable, and a message that arrives after it is gone is ignored.
         */
        private final WeakReference<BaseBanner> mViewGroup;

        private LoopHandler(BaseBanner baseBanner) {
            mViewGroup = new WeakReference<>(baseBanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseBanner baseBanner = mViewGroup.get();
            // The enable flag is checked again here, so calling setAutoScrollEnable(false) stops a
            // tick that was already queued.
            if (msg.what == MSG_AUTO_SCROLL && baseBanner != null
                    && baseBanner.mIsAutoScrollEnable) {
                baseBanner.showNext();
            }
        }
    }

    public BaseBanner(@NonNull Context context) {
        this(context, null);
    }

    public BaseBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseBanner);
        // 1. 宽高比
        mAspectRatio = typedArray.getFloat(R.styleable.BaseBanner_bb_aspectRatio, -1);
        // 2. 是否启用无限轮播
        mIsLoopEnable = typedArray.getBoolean(R.styleable.BaseBanner_bb_isLoopEnable, true);
        // 3. 轮播间隔
        mInterval = typedArray.getInt(R.styleable.BaseBanner_bb_interval, 5);
        // 4. 自动轮播是否开启
        mIsAutoScrollEnable = typedArray.getBoolean(R.styleable.BaseBanner_bb_isAutoScrollEnable, true);
        // 5. 指示器位置
        int gravity = typedArray.getInt(R.styleable.BaseBanner_bb_indicatorGravity, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);
        // 6. 是否显示位置指示器
        boolean isShowIndicator = typedArray.getBoolean(R.styleable.BaseBanner_bb_isIndicatorVisible, true);
        // 7. 指示器边距
        int indicatorMarginLeft =
                typedArray.getDimensionPixelOffset(R.styleable.BaseBanner_bb_marginLeft, 0);
        int indicatorMarginTop =
                typedArray.getDimensionPixelOffset(R.styleable.BaseBanner_bb_marginTop, 0);
        int indicatorMarginRight =
                typedArray.getDimensionPixelOffset(R.styleable.BaseBanner_bb_marginRight, 0);
        int indicatorMarginBottom =
                typedArray.getDimensionPixelOffset(R.styleable.BaseBanner_bb_marginBottom, 10);
        typedArray.recycle();
        // 初始化容器
        mViewPager = mIsLoopEnable ? new LoopViewPager(context) : new ViewPager(context);
        addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Without an indicator view from the subclass nothing is added.
        View indicatorView = isShowIndicator ? onCreateIndicator() : null;
        if (indicatorView != null) {
            // An indicator view that is not a PageIndicator is still laid out, but it gets no
            // pager binding or page callbacks.
            if (indicatorView instanceof PageIndicator) {
                this.mIndicator = (PageIndicator) indicatorView;
            }
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = gravity;
            layoutParams.leftMargin = indicatorMarginLeft;
            layoutParams.topMargin = indicatorMarginTop;
            layoutParams.rightMargin = indicatorMarginRight;
            layoutParams.bottomMargin = indicatorMarginBottom;
            addView(indicatorView, layoutParams);
            // Keeps the indicator drawn above the pager.
            indicatorView.bringToFront();
        }
    }

    /**
     * 设置数据源
     *
     * @param data 数据源
     */
    public BaseBanner<E> setSource(List<E> data) {
        this.mData = data;
        // The adapter and listener are rebuilt on every call, but this does not start
        // auto-scrolling, which begins only at onStart or when a touch ends.
        setViewPager();
        return this;
    }

    /**
     * 设置轮播间隔时间
     *
     * @param interval 轮播间隔时间
     */
    public BaseBanner<E> setInterval(long interval) {
        // The new interval takes effect at the next startScrolling call, not for a message already
        // queued.
        this.mInterval = interval;
        return this;
    }

    /**
     * 设置是否允许自动轮播
     *
     * @param autoScrollEnable true 允许自动轮播
     */
    public BaseBanner<E> setAutoScrollEnable(boolean autoScrollEnable) {
        this.mIsAutoScrollEnable = autoScrollEnable;
        return this;
    }

    /**
     * The class needs an accessible no-argument constructor because setViewPager calls
     * newInstance. If that fails, the exception is printed and the boundary caching and speed
     * setup are skipped.
     */
    public BaseBanner<E> setTransformerClass(Class<? extends ViewPager.PageTransformer> clazz) {
        mTransformerClass = clazz;
        return this;
    }

    /**
     * 获取ViewPager用于设置属性
     *
     * @return ViewPager
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * 重新设置容器大小
     *
     * @param widthMeasureSpec  原始宽Spec
     * @param heightMeasureSpec 原始高Spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a width of 1080 with a ratio of 0.5 gives an exact height of 540. With -1, the
        // original height is forced to EXACTLY.
        int height = mAspectRatio != -1 ? (int) (originalWidth * mAspectRatio) : originalHeight;
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * 增加触摸事件处理
     *
     * @param mv 触摸事件
     * @return true 消耗事件 false 传递事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {
        // Pausing on press and resuming on release or cancel keeps the timer from moving a page
        // while the user holds or drags it.
        switch (mv.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startScrolling();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(mv);
    }

    /**
     * 开始自动轮播
     */
    private void startScrolling() {
        if (mIsAutoScrollEnable) {
            // Example: with looping off and three items, at position 2 the flag turns false and no
            // further message is sent, so a non-looping banner stops on its last item.
            mIsAutoScrolling = canRunning()
                    && !(mCurrentPosition == mData.size() - 1 && !mIsLoopEnable);
            if (mHandler != null) {
                // Removing any pending message before sending keeps at most one auto-scroll
                // message queued.
                mHandler.removeMessages(MSG_AUTO_SCROLL);
                if (mIsAutoScrolling) {
                    mHandler.sendEmptyMessageDelayed(
                            MSG_AUTO_SCROLL, mInterval * 1000);
                }
            }
        }
    }

    /**
     * 判断是否可以自动轮播
     *
     * @return true 可以
     */
    public boolean canRunning() {
        // Auto-scroll needs the view to be visible and an adapter with at least two pages.
        return getVisibility() == VISIBLE
                && mViewPager != null && mViewPager.getAdapter() != null
                && mViewPager.getAdapter().getCount() > 1;
    }

    /**
     * 停止轮播
     */
    private void stopScrolling() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_AUTO_SCROLL);
        }
        mIsAutoScrolling = false;
    }

    /**
     * 生命周期 onStart
     */
    public void onStart() {
        startScrolling();
    }

    /**
     * 生命周期 onStop
     */
    public void onStop() {
        stopScrolling();
    }

    /**
     * 获取滚动条目数
     *
     * @return 条目数
     */
    public int getCount() {
        return mData.size();
    }

    /**
     * 获取当前位置
     *
     * @return 当前位置
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    private void showNext() {
        // Advances by one pager index. startScrolling then queues the next tick, so the timer
        // repeats itself until a check in startScrolling fails.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        startScrolling();
    }

    private void setViewPager() {
        // A new adapter is created on each setSource, and the indicator is bound after the adapter
        // so it sees the new page count.
        InnerBannerAdapter mAdapter = new InnerBannerAdapter();
        mViewPager.setAdapter(mAdapter);
        if (mIndicator != null) {
            mIndicator.setViewPager(mViewPager);
        }
        try {
            if (mTransformerClass != null) {
                // A transformer gets a 550 ms scroll duration on a looping pager, and a looping
                // pager without one gets 450 ms.
                mViewPager.setPageTransformer(true, mTransformerClass.newInstance());
                if (isLoopViewPager()) {
                    ((LoopViewPager)mViewPager).setBoundaryCaching(true);
                    setScrollSpeed(550);
                }
            } else if (isLoopViewPager()) {
                ((LoopViewPager)mViewPager).setBoundaryCaching(true);
                setScrollSpeed(450);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removed first, so a repeated setSource leaves one registration.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 当前ViewPager是否是无限循环
     *
     * @return True 使用的无限循环的ViewPager
     */
    protected boolean isLoopViewPager() {
        return mViewPager instanceof LoopViewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * 页面滚动
     *
     * @param position             页面位置
     * @param positionOffset       剩余位移比例
     * @param positionOffsetPixels 剩余位移距离
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * 页面切换监听
     *
     * @param position 页面位置
     */
    @Override
    public void onPageSelected(int position) {
        // Example: pager position 7 with 5 items gives 2, which goes to setCurrentIndicator. The
        // indicator and the external listener still receive the raw position.
        mCurrentPosition = position % mData.size();
        setCurrentIndicator(mCurrentPosition);

        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * 页面滚动状态发生变化
     *
     * @param state 滚动状态 0 闲置
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    class FixedSpeedScroller extends Scroller {
        /**
         * Duration in milliseconds, used for every scroll whatever duration the pager asks for.
         */
        private int mScrollSpeed;

        FixedSpeedScroller(Context context, Interpolator interpolator, int scrollSpeed) {
            super(context, interpolator);
            mScrollSpeed = scrollSpeed;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is replaced, so swipe settling and setCurrentItem animations
            // all take mScrollSpeed.
            super.startScroll(startX, startY, dx, dy, mScrollSpeed);
        }
    }

    private void setScrollSpeed(int scrollSpeed)  {
        try {
            // Replaces ViewPager's private mScroller field by reflection. On any failure the
            // exception is printed and the pager keeps its default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(), null, scrollSpeed);
            scrollerField.set(mViewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning null, the default, means no indicator view is added.
     */
    protected View onCreateIndicator() { return null; }

    protected abstract View onCreateItemView(E data, int position);

    protected abstract void onItemClick(E data, int position);

    /**
     * Hook that receives the modulo position after each page selection, for subclasses that draw
     * their own position display.
     */
    protected void setCurrentIndicator(int position) {}

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private class InnerBannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The adapter position is used directly as the list index, so it must stay within
            // getCount.
            final E data = mData.get(position);
            View view = onCreateItemView(data, position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click reports the data and position captured when the page was
                    // instantiated.
                    onItemClick(data, position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * 始终返回POSITION_NONE，数据刷新时重建所有子View
         *
         * @param object 子项目
         * @return POSITION_NONE
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are the item views themselves, because instantiateItem returns the view it
            // adds.
            return view == object;
        }
    }
}

/*
 * Extends the support Toolbar into a top bar with a centered title TextView, an optional
 * end-aligned menu ImageButton and an optional divider drawn under its children. Construction
 * reads layout_height and two custom attributes, moves any XML title into the centered TextView,
 * and wires clicks: the menu button goes to OnMenuClickListener, and the navigation button goes to
 * OnFinishClickListener or else finishes the hosting Activity. Setters called later change the
 * title text, its color and the menu icon.
 */
package com.selredor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;

import io.selvonix.lnjk.R;

public class CommonTopBar extends Toolbar implements View.OnClickListener {

    /**
     * Filled by setup() on KitKat and later and left at 0 on older versions.
     */
    private int statusBarHeight;

    private CharSequence mTitle;
    private ImageButton mMenuBtn;
    private TextView mTitleTv;
    @DrawableRes
    private int mMenuIconResId;
    private boolean showDivider;
    private Paint mPaint;

    private OnMenuClickListener onMenuClickListener;
    private OnFinishClickListener onFinishClickListener;

    public CommonTopBar(Context context) {
        this(context, null);
    }

    public CommonTopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CommonTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    /**
     * Pixel height from layout_height. With no layout_height, peekValue yields null, the catch
     * below runs, and the value stays 0.
     */
    private int initViewHeight;

    private void init(final Context context, AttributeSet attrs) {
        // Index 1 used below refers to layout_height, the second entry here, not to any framework
        // index.
        final int[] array = {android.R.attr.layout_width, android.R.attr.layout_height};
        setup();
        TypedArray a = context.obtainStyledAttributes(attrs, array);
        try {
            // Reads the declared layout_height, either as a dimension or as a raw integer value
            TypedValue value = a.peekValue(1);
            if (value.type == TypedValue.TYPE_DIMENSION) {
                initViewHeight = (int) a.getDimension(1, -1.0f);
                // Converts the packed dimension to whole pixels, so "48dp" at density 2.0 gives
                // 96.
                initViewHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            } else if (value.type == TypedValue.TYPE_INT_DEC) {
                // Keyword heights such as match_parent or wrap_content arrive as plain integers
                // (-1 or -2) and are kept as-is.
                initViewHeight = value.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();
        a = context.obtainStyledAttributes(attrs, R.styleable.CommonTopBar);
        try {
            // -1 marks "no ctb_menuIcon given" and is tested below to decide whether a menu button
            // exists.
            mMenuIconResId = a.getResourceId(R.styleable.CommonTopBar_ctb_menuIcon, -1);
            // The divider is on unless ctb_showDivider is false, and the Paint exists only when it
            // is on.
            showDivider = a.getBoolean(R.styleable.CommonTopBar_ctb_showDivider, true);
        } finally {
            a.recycle();
        }

        if (showDivider) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(1.5f);
            mPaint.setColor(0xFFEFEFEF);
        }

        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(16f);
        mTitleTv.setTextColor(0xFF000000);
        // Reads the title the Toolbar took from XML before clearing it, so the text moves into the
        // centered TextView instead of showing twice.
        mTitle = getTitle();
        mTitleTv.setText(mTitle);
        setTitle("");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mTitleTv, params);

        if (mMenuIconResId != -1) {
            // Uses the navigation button style so the menu button's padding and size match the
            // back button; its background is then removed.
            mMenuBtn = new ImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            ViewCompat.setBackground(mMenuBtn, null);
            mMenuBtn.setImageResource(mMenuIconResId);
            addView(mMenuBtn, params);
            mMenuBtn.setOnClickListener(this);
        }

        // The navigation listener is only attached when an icon was set during construction. An
        // icon set later gets no finish behavior from here.
        if (getNavigationIcon() != null) {
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a finish listener set after construction still
                    // applies; without one, the Activity under the (possibly theme-wrapped)
                    // context finishes.
                    if (onFinishClickListener != null) {
                        onFinishClickListener.onFinish();
                    } else {
                        Activity activity = ActivityUtils.getActivityByContext(context);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    public void setPageTitle(CharSequence mTitle) {
        this.mTitle = mTitle;
        mTitleTv.setText(this.mTitle);
    }

    public void setPageTitle(CharSequence mTitle, int color) {
        this.mTitle = mTitle;
        mTitleTv.setTextColor(color);
        mTitleTv.setText(this.mTitle);
    }

    /**
     * Only usable when ctb_menuIcon was given in XML, because mMenuBtn is created only in that
     * case.
     */
    public void setMenuIcon(@DrawableRes int resId) {
        this.mMenuIconResId = resId;
        mMenuBtn.setImageResource(this.mMenuIconResId);
    }

    @Override
    public void onClick(View v) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onMenuClick(v);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the divider on top of them. At y = getHeight(), about
        // half of the 1.5 px stroke lies inside the view.
        super.dispatchDraw(canvas);
        if (showDivider) {
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
        }
    }

    public void setOnFinishClickListener(OnFinishClickListener onFinishClickListener) {
        this.onFinishClickListener = onFinishClickListener;
    }

    public interface OnMenuClickListener {
        void onMenuClick(View v);
    }

    public interface OnFinishClickListener {
        void onFinish();
    }

    public void setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight(getContext());
        }
    }

    private int getStatusBarHeight(Context context) {
        // Looks up the platform's own status bar dimension by name and returns its pixel size.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}

/*
 * Makes every page change jump without animation: both setCurrentItem overloads reach the
 * framework call with smoothScroll forced to false, whatever flag the caller passes.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 切换页面时不使用滑动动画
 */
public class NewViewPager extends ViewPager {
    public NewViewPager(@NonNull Context context) {
        super(context);
    }

    public NewViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Routed through the two-argument overload so the flag is overridden in one place.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }
}

/*
 * Supplies pages, dots and tap handling to BaseBanner for the children of the home banner module.
 * setSource rebuilds one white oval dot per item before passing the list on. BaseBanner then asks
 * onCreateItemView for each page and calls setCurrentIndicator as pages change, and onItemClick
 * routes a tap by the item's jump URL.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.selredor.views.BaseBanner;

import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.bean.HomeBeanNew;
import io.selvonix.lnjk.tools.JumpUrltToActivity;

import java.util.List;

/**
 * Home page banner: one image per child of the banner module, a row of dots for the current page,
 * and a tap opens the child's link as the home grid does.
 */
public class HomeBanner extends BaseBanner<HomeBeanNew.DataBean.ChildBeanX> {

    /**
     * Created by BaseBanner's constructor through onCreateIndicator, so it has no initializer.
     */
    private LinearLayout mDots;

    public HomeBanner(Context context) {
        super(context);
    }

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseBanner<HomeBeanNew.DataBean.ChildBeanX> setSource(List<HomeBeanNew.DataBean.ChildBeanX> data) {
        // If mDots is null no dots are built, but the list is still passed on.
        if (mDots != null) {
            // Old dots are removed so that a second setSource leaves one dot per item; an empty
            // list leaves the row empty.
            mDots.removeAllViews();
            int size = dp(6);
            for (int i = 0; i < data.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(0xFFFFFFFF);
                dot.setBackground(drawable);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = dp(3);
                mDots.addView(dot, lp);
            }
            // Marks the first dot before BaseBanner takes the list, as the first page shows.
            setCurrentIndicator(0);
        }
        return super.setSource(data);
    }

    @Override
    protected View onCreateIndicator() {
        mDots = new LinearLayout(getContext());
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        return mDots;
    }

    @Override
    protected void setCurrentIndicator(int position) {
        // A position outside the dot count leaves every dot dimmed.
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // The current dot is fully opaque and the others are at 40%.
            mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    protected View onCreateItemView(HomeBeanNew.DataBean.ChildBeanX data, int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Glide fills the image asynchronously; the view is returned at once.
        Glide.with(getContext()).load(data.getImgUrl()).into(imageView);
        return imageView;
    }

    @Override
    protected void onItemClick(HomeBeanNew.DataBean.ChildBeanX data, int position) {
        String jumpUrl = data.getJumpUrl();
        // These two URLs switch the HomeActivity pager to page 1 instead of opening a screen. The
        // cast needs the banner's context to be a HomeActivity, or it throws ClassCastException.
        if (jumpUrl.equals("app://jumpStep") || jumpUrl.equals("app://jumpHealth")) {
            ((HomeActivity) getContext()).getViewPager().setCurrentItem(1);
        } else if (JumpUrltToActivity.hasJumpUrl(jumpUrl)) {
            // URLs that JumpUrltToActivity recognises open their own screen; any other URL opens
            // DiscoveryActivity with the item title.
            JumpUrltToActivity.startActivity(getContext(), 0, jumpUrl);
        } else {
            DiscoveryActivity.start(getContext(), data.getTitle(), jumpUrl);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

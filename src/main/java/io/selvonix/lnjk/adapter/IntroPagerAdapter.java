/*
 * Shows a fixed list of prebuilt page views in a ViewPager. Each view is added to the container
 * when its page is created and removed when the page is destroyed. The view itself is returned as
 * the page key, so isViewFromObject is a plain identity check.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> views;

    public IntroPagerAdapter(Context mContext, List<View> views) {
        this.mContext = mContext;
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the page index as text, so position 2 gives "2".
        return position + "";
    }
}

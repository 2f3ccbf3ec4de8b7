/*
 * Serves a fixed array of fragments and their tab titles to a ViewPager, both indexed by page
 * position. The two arrays must line up, and titles needs at least as many entries as fragments,
 * since the page count comes from the fragments alone.
 */
package io.selvonix.lnjk.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] mFragments;
    private final CharSequence[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, Fragment[] fragments, CharSequence[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }


    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}

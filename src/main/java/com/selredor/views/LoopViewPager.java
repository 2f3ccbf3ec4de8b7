/*
 * Wraps the caller's PagerAdapter in LoopAdapter and translates every position that crosses the
 * wrapper. setAdapter and setCurrentItem map real to inner positions, while getCurrentItem and the
 * inner listener map inner to real. Callers' page listeners are kept in a private list and fed by
 * one inner listener on the ViewPager. That listener also makes the jump off a repeated end page
 * once scrolling goes idle. The boundary caching flag is kept here and copied into each new
 * wrapper.
 */
package com.selredor.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that wraps around. With n > 1 pages the adapter given to setAdapter is shown through
 * n + 2 inner pages: inner 0 repeats the last page and inner n + 1 the first; once scrolling
 * stops on one of these, the pager jumps without animation to the real page. Callers and page
 * listeners only ever see real positions 0..n-1.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Callers' listeners; they are never registered with ViewPager itself, only called by
     * mInnerListener.
     */
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private LoopAdapter mLoopAdapter;
    private boolean mBoundaryCaching;
    /**
     * The last real position reported as selected; -1 lets the first selection always pass the
     * duplicate check.
     */
    private int mLastRealPosition = -1;

    public LoopViewPager(Context context) {
        super(context);
        // This must call super: the overridden addOnPageChangeListener only stores listeners in
        // mListeners. mInnerListener is already set here because field initializers run before the
        // constructor body.
        super.addOnPageChangeListener(mInnerListener);
    }

    /**
     * With caching on, the pages at both ends are kept instead of destroyed, so the jump from a
     * repeated page to its real page needs no new view.
     */
    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mLoopAdapter != null) {
            // Also updates the live wrapper, so the flag takes effect without setting a new
            // adapter.
            mLoopAdapter.boundaryCaching = flag;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter, mBoundaryCaching);
        // Reset so that the first page of a new adapter is reported even if its position equals
        // the last one shown.
        mLastRealPosition = -1;
        super.setAdapter(mLoopAdapter);
        if (mLoopAdapter != null) {
            // Starts on real page 0, which is inner 1 when looping, so the repeat of the last page
            // sits to its left.
            super.setCurrentItem(mLoopAdapter.toInner(0), false);
        }
    }

    /**
     * The adapter given to setAdapter, not the wrapper.
     */
    @Override
    public PagerAdapter getAdapter() {
        return mLoopAdapter == null ? null : mLoopAdapter.real;
    }

    @Override
    public int getCurrentItem() {
        // For example, with n = 3, inner 4 is reported as real 0.
        return mLoopAdapter == null ? super.getCurrentItem() : mLoopAdapter.toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mLoopAdapter == null ? item : mLoopAdapter.toInner(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mLoopAdapter == null ? item : mLoopAdapter.toInner(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions are mapped to real ones; offsets pass through unchanged.
            int real = mLoopAdapter == null ? position : mLoopAdapter.toReal(position);
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = mLoopAdapter == null ? position : mLoopAdapter.toReal(position);
            // The jump from a repeated end page selects the same real page again; that is not
            // reported twice.
            if (real == mLastRealPosition) {
                return;
            }
            mLastRealPosition = real;
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && mLoopAdapter != null && mLoopAdapter.isLooping()) {
                // LoopViewPager.super reaches ViewPager's inner position; the overridden
                // getCurrentItem would already give a real one.
                int inner = LoopViewPager.super.getCurrentItem();
                // Only inner 0 and inner n + 1 are repeats.
                if (inner == 0 || inner == mLoopAdapter.getCount() - 1) {
                    // With n = 3, inner 0 maps to real 2 and then inner 3, and inner 4 maps to
                    // real 0 and then inner 1. The jump happens before listeners hear IDLE.
                    LoopViewPager.super.setCurrentItem(mLoopAdapter.toInner(mLoopAdapter.toReal(inner)), false);
                }
            }
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageScrollStateChanged(state);
            }
        }
    };

    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private boolean boundaryCaching;
        /**
         * Keyed by inner position; holds objects that destroyItem kept instead of destroying.
         */
        private final SparseArray<Object> cache = new SparseArray<>();

        LoopAdapter(PagerAdapter real, boolean boundaryCaching) {
            this.real = real;
            this.boundaryCaching = boundaryCaching;
        }

        boolean isLooping() {
            return real.getCount() > 1;
        }

        int toReal(int inner) {
            if (!isLooping()) {
                return inner;
            }
            int n = real.getCount();
            // Java's % keeps the sign, so n is added before the second %. With n = 3, inner 0
            // gives (-1 + 3) % 3 = 2 and inner 4 gives 3 % 3 = 0.
            return ((inner - 1) % n + n) % n;
        }

        int toInner(int realPosition) {
            return isLooping() ? realPosition + 1 : realPosition;
        }

        private boolean isBoundary(int inner) {
            int n = real.getCount();
            // With n = 3 this is inner 0, 1, 3 and 4: both repeats and the real first and last
            // pages.
            return isLooping() && (inner <= 1 || inner >= n);
        }

        @Override
        public int getCount() {
            int n = real.getCount();
            // With 0 or 1 page, no repeats are added and positions are not shifted.
            return n > 1 ? n + 2 : n;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object cached = cache.get(position);
            if (cached != null) {
                // A cached object is handed back once and dropped from the cache.
                cache.remove(position);
                return cached;
            }
            // Inner 0 and inner n both map to real n - 1, and inner 1 and inner n + 1 both map to
            // 0. The real adapter can therefore be asked for a real position it already shows.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (boundaryCaching && isBoundary(position)) {
                // The real adapter is not told; instantiateItem at the same inner position returns
                // this object.
                cache.put(position, object);
                return;
            }
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Passed through unchanged, including its POSITION_UNCHANGED and POSITION_NONE
            // results.
            return real.getItemPosition(object);
        }
    }
}

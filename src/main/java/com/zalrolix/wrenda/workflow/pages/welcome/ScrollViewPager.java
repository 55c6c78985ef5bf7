/*
 * Advances the pager one page every four seconds. startAutoScroll schedules a runnable that posts
 * itself again on the view's handler, and stopAutoScroll removes it, so every start needs a
 * matching stop.
 */
package com.zalrolix.wrenda.workflow.pages.welcome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves on to the next page every few seconds while auto scroll is on.
 */
public class ScrollViewPager extends ViewPager {
    private static final long INTERVAL = 4000;

    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Dropping any pending run first keeps repeated starts from stacking several timers.
        removeCallbacks(scrollNext);
        postDelayed(scrollNext, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollNext);
    }
}

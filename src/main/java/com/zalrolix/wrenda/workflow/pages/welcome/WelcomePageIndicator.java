/*
 * Draws a centred row of dots for the welcome pages and redraws whenever the pager selects a page.
 * setRealSize gives the count of distinct pages and setViewPager hooks the view to a pager. Page
 * events from that pager are passed on to the optional listener set through
 * setOnPageChangeListener.
 */
package com.zalrolix.wrenda.workflow.pages.welcome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalrolix.wrendaes.R;

/**
 * One dot per welcome page, the current one highlighted; the pager's adapter repeats the pages,
 * so its position is taken modulo the real page count.
 */
public class WelcomePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int realSize;

    public WelcomePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so it stops redrawing this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setRealSize(int size) {
        realSize = size;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both a pager and a non-zero count are set, which also keeps the
        // modulo below from dividing by zero.
        if (viewPager == null || realSize == 0) {
            return;
        }
        float radius = getHeight() / 4f;
        float step = radius * 3;
        // Centres the row. With height 40 and width 200, the radius is 10 and the step 30, so
        // three dots sit at x = (200 - 2*30)/2 = 70, then 100 and 130.
        float x = (getWidth() - (realSize - 1) * step) / 2;
        int current = viewPager.getCurrentItem() % realSize;
        for (int i = 0; i < realSize; i++) {
            paint.setColor(getResources().getColor(i == current ? R.color.welcome_dot_selected : R.color.welcome_dot, null));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection change redraws, since scroll offsets don't move the highlight.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

/*
 * Passes each size change of this RelativeLayout to one registered observer, so code can react
 * once the new size is known.
 */
package com.zalrolix.wrenda.workflow.pages.designphotobook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that reports its size changes.
 */
public class DeskRootView extends RelativeLayout {
    private SizeChangedObserver sizeChangedObserver;

    public interface SizeChangedObserver {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public DeskRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        // One observer at a time: a new one replaces the old, and null stops the reports.
        sizeChangedObserver = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the new size is in place when the observer is told.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h, oldw, oldh);
        }
    }
}

/*
 * Frame layout with an active flag, false by default, and two constructors that pass straight to
 * FrameLayout; it adds no layout or drawing of its own.
 */
package com.zalrolix.views.pcuview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PCUTextView extends FrameLayout {

    private final static String TAG = PCUTextView.class.getSimpleName();

    protected boolean active = false;

    public PCUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCUTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

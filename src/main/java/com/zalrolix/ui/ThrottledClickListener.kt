/*
 * Base click listener that drops clicks arriving within intervalMillis (default 2000) of the last
 * accepted click and passes the rest to onNoDoubleClick.
 */
package com.zalrolix.ui

import android.view.View
import java.util.Calendar

/**
 * 设置重复点击间隔
 */
abstract class ThrottledClickListener @JvmOverloads constructor(private val intervalMillis: Int = 2000) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        val currentTime = Calendar.getInstance().timeInMillis
        // The comparison is strict, so a click exactly 2000 ms later is dropped. The first click
        // passes because lastClickTime starts at 0.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime
            onNoDoubleClick(v)
        }
    }

    protected abstract fun onNoDoubleClick(v: View)
}

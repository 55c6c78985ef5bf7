/*
 * Builds a two-state ColorStateList: enabledColor when the view is enabled, disabledColor in every
 * other state.
 */
@file:JvmName("ColorStateLists")

package com.zalrolix.ui

import android.content.res.ColorStateList

/**********
 * create color state list
 *
 *
 */
fun createColorStateList(enabledColor: Int, disabledColor: Int): ColorStateList {
    val colors = intArrayOf(
        enabledColor,
        disabledColor
    )

    // State
    val states = arrayOfNulls<IntArray>(2)
    states[0] = intArrayOf(
        android.R.attr.state_enabled
    ) // enabled
    // An empty state set matches any state. ColorStateList takes the first match, so this entry
    // must stay last.
    states[1] = intArrayOf() // disabled

    return ColorStateList(states, colors)
}

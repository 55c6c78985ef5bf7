/*
 * Maps a type code to a click listener. Type 1 and any other value both yield a new
 * UpsellCloseListener for the fragment.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment

object FactorySelector {
    fun select(type: Int, dynamicFragment: DynamicFragment): DynamicFragmentClickListener {
        when (type) {
            1 -> return UpsellCloseListener(dynamicFragment)
        }

        return UpsellCloseListener(dynamicFragment)
    }
}

/*
 * Handles the close click on the upsell page. It does nothing without an upsell activity, asks for
 * cancel confirmation when a cart item is selected, and otherwise declines the upsell directly.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.View
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment

class UpsellCloseListener(private val dynamicFragment: DynamicFragment) : DynamicFragmentClickListener(dynamicFragment) {
    override fun onClick(v: View) {
        // After this early return, the !! calls below run only when the activity was non-null at
        // this check.
        if (dynamicFragment.upsellActivity == null) return
        if (MDUpsellManager.getInstance().selectedCartItem != null) {
            dynamicFragment.upsellActivity!!.showCancelDlg()
        } else {
            dynamicFragment.upsellActivity!!.refuseUpsell()
        }
    }
}

/*
 * Defines the contract for factories that build a control view for the dynamic upsell page; only
 * createView is required, and the defaults give full-width, wrap-content params and do nothing on
 * refresh and clear.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

interface ControlFactory {
    fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View

    /**
     * ControlLayoutManager uses these params when it adds the created view to the control layout.
     */
    fun createLayoutParams(context: DynamicUpsellFragment): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun refresh(context: DynamicUpsellFragment) {
        // Default, no op
    }

    fun clearView() {
        // Default, no op
    }
}

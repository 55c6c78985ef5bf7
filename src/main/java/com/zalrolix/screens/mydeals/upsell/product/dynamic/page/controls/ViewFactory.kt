/*
 * Contract for factories that build a view for a DynamicFragment; unlike ControlFactory, both the
 * config and the returned view may be null.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.View
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

interface ViewFactory {
    fun createView(context: DynamicFragment, uiCell: DynamicUiConfig?, productInfo: Any?): View?

}

/*
 * Returns a new, empty TextView on the fragment's template activity. It ignores the config and the
 * product info and keeps the interface's default params, refresh and clear.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.View
import android.widget.TextView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

class TextViewControlFactory : ControlFactory {
    override fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View {
        return TextView(context.templateActivity)
    }
}

/*
 * Always returns a new BannerViewFactory; the fragment argument plays no part in the choice.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment

class BannerFactorySelector {
    fun select(context: DynamicFragment): ViewFactory {
        return BannerViewFactory()
    }
}

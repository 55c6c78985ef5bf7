/*
 * Picks a control factory from keys in the uiCell elements, checked in order:
 * sentiment_edit_text_layout gives CompositeControlFactory, otherwise add_text_button gives
 * CaptionViewFactory, otherwise TextViewControlFactory. A cell with both keys gets
 * CompositeControlFactory.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment

object ViewFactoryProvider {

    fun getFactory(dynamicFragment: DynamicUpsellFragment): ControlFactory {
        val uiCell = dynamicFragment.uiCell

        if (uiCell.elements.containsKey("sentiment_edit_text_layout")) {
            return CompositeControlFactory()
        } else if (uiCell.elements.containsKey("add_text_button")) {
            return CaptionViewFactory()
        }

        return TextViewControlFactory()
    }

}

/*
 * Base for click listeners that hold a DynamicFragment. The fragment is given at construction and
 * read through getDynamicFragment; subclasses supply onClick.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.View
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment

abstract class DynamicFragmentClickListener(dynamicFragment: DynamicFragment) : View.OnClickListener {
    private var fragment = dynamicFragment

    fun getDynamicFragment(): DynamicFragment {
        return fragment
    }

}

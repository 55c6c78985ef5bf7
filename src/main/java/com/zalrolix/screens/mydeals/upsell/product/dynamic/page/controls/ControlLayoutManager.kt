/*
 * Singleton helpers that set up the control area, the "no thanks" text and the banner of a dynamic
 * page. The control factory picked by ViewFactoryProvider is kept in dynamicControlLayoutFac, so
 * refreshView and clear later reach the same factory. Both of those do nothing until
 * initDynamicControlLayout has stored a factory.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

object ControlLayoutManager {
    lateinit var dynamicControlLayoutFac: ControlFactory
    private var lastFactory: ControlFactory? = null

    fun initDynamicControlLayout(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, dynamicControlLayout: LinearLayout, productInfo: Any?) {
        val newFactory = ViewFactoryProvider.getFactory(context)
        // The factory is stored before the equality check, so refreshView and clear reach it even
        // when the rebuild below is skipped.
        dynamicControlLayoutFac = newFactory
        if (lastFactory == newFactory) {
            return
        }
        // Old controls are removed first, so only the newly created view stays in the control
        // layout.
        dynamicControlLayout.removeAllViews()
        val view = dynamicControlLayoutFac.createView(context, uiCell, productInfo)
        dynamicControlLayout.addView(view, dynamicControlLayoutFac.createLayoutParams(context))
    }


    fun refreshView(context: DynamicUpsellFragment) {
        if (this::dynamicControlLayoutFac.isInitialized) {
            dynamicControlLayoutFac.refresh(context)
        }
    }

    fun initBottomTextView(context: DynamicFragment, uiCell: DynamicUiConfig, bottomTextView: TextView) {
        if (uiCell.noThanks.visible) {
            // The click listener comes from FactorySelector and is attached only when the text is
            // visible.
            val clickListener: View.OnClickListener = FactorySelector.select(1, context)
            val noThanksUiConfig = uiCell.noThanks
            bottomTextView.setVisibility(View.VISIBLE)
            bottomTextView.setTextColor(ScreenUtils.colorWithHexString(noThanksUiConfig.color))
            bottomTextView.setText(noThanksUiConfig.text)
            val paint = bottomTextView.getPaint()
            // setFlags replaces every paint flag with underline alone, which also turns
            // anti-aliasing off, so it is turned back on in the next line.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
            paint.isAntiAlias = true
            bottomTextView.setOnClickListener(clickListener)
        } else {
            // INVISIBLE keeps the text view's space in the layout, unlike the GONE used for the
            // hidden banner below.
            bottomTextView.visibility = View.INVISIBLE
        }
    }

    fun initBannerLayout(context: DynamicFragment, uiCell: DynamicUiConfig, productInfo: ProductInfo, bannerLayout: LinearLayout) {
        val bannerUiConfig = uiCell.banner
        if (!bannerUiConfig.visible) {
            // GONE removes the banner's space; on this path postInitPCUView is called here before
            // returning.
            bannerLayout.visibility = View.GONE
            context.postInitPCUView()
            return
        }
        bannerLayout.visibility = View.VISIBLE
        val factory = BannerFactorySelector().select(context)
        factory.createView(context, uiCell, productInfo)
    }

    fun clear() {
        if (this::dynamicControlLayoutFac.isInitialized) {
            dynamicControlLayoutFac.clearView()
        }
    }
}

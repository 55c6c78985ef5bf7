/*
 * Builds the change-sentiment button among the designer controls. A tap moves the fragment's
 * current item to the next background of its layout and refreshes the preview. refresh enables the
 * button in the primary colour only when the item has a photo, and greys it otherwise. createView
 * must run before refresh, since it sets the text view that refresh uses.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zalrolix.common.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

class SentimentFactory : ControlFactory {
    // Switches the item to the layout's next background, wrapping round to the first
    private class SentimentClickListener(private val fragment: DynamicUpsellFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(fragment.templateId)
            val backgrounds = DynamicManager.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId).backgrounds
            // indexOfFirst gives -1 when the current id is not in the list, so (-1 + 1) % size
            // picks the first background.
            val current = backgrounds.indexOfFirst { it.id == dynamicItem.backgroundId }
            dynamicItem.backgroundId = backgrounds[(current + 1) % backgrounds.size].id
            // The preview is rebuilt so that the new backgroundId reaches the background and
            // foreground layers.
            fragment.refreshPCUView()
        }
    }

    /**
     * Because it is lateinit, reading it before createView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sentimentTextView: TextView

    override fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View {
        val textView = TextView(context.templateActivity!!)
        textView.text = context.templateActivity!!.resources.getString(R.string.TXT_CHANGE_SENTIMENT)
        textView.gravity = Gravity.CENTER
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.textSize = 18f
        // setOnClickListener also makes the view clickable, so the button stays enabled until the
        // first refresh.
        textView.setOnClickListener(SentimentClickListener(context))
        sentimentTextView = textView
        return textView
    }

    // Like rotate, enabled only once the item has a photo
    override fun refresh(context: DynamicUpsellFragment) {
        val item = DynamicItemManager.getInstance().getDynamicItemByTemplateId(context.templateId)
        if (item.hasPhotoAdded()) {
            sentimentTextView.setTextColor(context.templateActivity!!.resources.getColor(R.color.colorPrimary))
            sentimentTextView.isClickable = true
        } else {
            sentimentTextView.setTextColor(context.templateActivity!!.resources.getColor(R.color.clrGray))
            // While the item has no photo the view is not clickable, so taps never reach the
            // listener.
            sentimentTextView.isClickable = false
        }
    }
}

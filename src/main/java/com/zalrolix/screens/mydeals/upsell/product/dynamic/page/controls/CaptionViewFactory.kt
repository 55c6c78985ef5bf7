/*
 * Builds the add/edit text button for a dynamic upsell page and keeps it in step with the
 * template's DynamicItem. createView creates the TextView and then calls refresh. refresh sets
 * color and clickability from whether a photo is added, the label from whether caption text
 * exists, and visibility from whether the layout has caption slots. A tap opens text editing for
 * caption index 0. addTextView is lateinit, so calling refresh before createView throws.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrolix.mydeals.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

class CaptionViewFactory : ControlFactory {
    // add text control
    lateinit var addTextView: TextView
    override fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View {
        val activity = context.templateActivity!!
        addTextView = TextView(activity).apply {
            this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            this.gravity = Gravity.CENTER
            this.textSize = 18f
            this.setOnClickListener(TextEditClickListener(context))
        }

        // Must come after addTextView is assigned, because refresh reads it.
        refresh(context)

        return addTextView
    }

    override fun refresh(context: DynamicUpsellFragment) {
        super.refresh(context)
        val dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(context.templateId)
        val textview = addTextView
        val activity = context.templateActivity
        // Without a photo the button is gray and ignores taps.
        if (dynamicItem.hasPhotoAdded()) {
            textview.setTextColor(activity!!.resources.getColor(R.color.colorPrimary))

            textview.isClickable = true
        } else {
            textview.setTextColor(activity!!.resources.getColor(R.color.btn_default_holo_gray_color))
            textview.isClickable = false
        }

        // If text exists, the label is the edit string; otherwise it is the add string.
        if (hasText(dynamicItem)) {
            textview.text = textview.context.getString(R.string.TXT_MASK_EDIT_TEXT)
        } else {
            textview.text = textview.context.getString(R.string.TXT_HC_ADD_TEXT)
        }

        // hide when the layout has no caption slots
        if (hasCaptionSlots(dynamicItem)) {
            textview.visibility = View.VISIBLE
        } else {
            textview.visibility = View.GONE
        }
    }

    override fun createLayoutParams(context: DynamicUpsellFragment): LinearLayout.LayoutParams {
        return super.createLayoutParams(context)
    }

    override fun clearView() {
        super.clearView()
    }

    private fun hasCaptionSlots(dynamicItem: DynamicItem): Boolean {
        val layout = DynamicManager.getInstance().getLayout(
            dynamicItem.templateId, dynamicItem.layoutId
        )
        // Null or empty captionSlots hide the button.
        return !(layout.captionSlots == null || layout.captionSlots.isEmpty())
    }

    fun hasText(dynamicItem: DynamicItem): Boolean {
        val layout = DynamicManager.getInstance().getLayout(
            dynamicItem.templateId, dynamicItem.layoutId
        )
        // Only the first caption and the first slot are checked. For example, caption content ""
        // with slot defaultText "Hi" returns true.
        val captionContent = dynamicItem.dynamicCaptions.firstOrNull()?.content

        if (!captionContent.isNullOrEmpty()) {
            return true
        }

        val slotText = layout.captionSlots.firstOrNull()?.defaultText

        if (!slotText.isNullOrEmpty()) {
            return true
        }

        return false
    }

    class TextEditClickListener(private val fragment: DynamicUpsellFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Index 0 matches the first caption that hasText inspects.
            fragment.templateActivity.jumpToTextEdit(fragment.templateId, 0)
        }
    }
}

/*
 * Builds a bold, centered "rotate" text control. When tapped, it moves the current dynamic item to
 * another layout of its template and redraws the page. refresh colors the control and turns clicks
 * on or off by whether the item has a photo added. createView must run before refresh, because
 * refresh uses the lateinit rotateTextView that createView sets.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zalrolix.common.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

class RotateTextControlFactory : ControlFactory {
    // Switches the item to the first template layout other than the current one
    private class RotateClickListener(private val fragment: DynamicUpsellFragment) : View.OnClickListener {
        /**
         * The layouts are scanned in template order and the first one whose id differs from the
         * current one is taken. For layouts A, B and C, current B gives A and current A gives B.
         */
        override fun onClick(v: View) {
            val dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(
                fragment.templateId)
            val template = DynamicManager.getInstance().getTemplate(fragment.templateId)
            val layout = DynamicManager.getInstance().
                               getLayout(dynamicItem.templateId, dynamicItem.layoutId)
            val iterator = template.layouts.iterator()
            while (iterator.hasNext()) {
                val dynamicLayout = iterator.next()
                val layoutId = dynamicLayout.layoutId
                if (TextUtils.equals(layoutId, layout.layoutId)) {
                    continue
                } else {
                    dynamicItem.layoutId = dynamicLayout.layoutId
                    val background = dynamicLayout.defaultBackground
                    // The background id changes only when the new layout has a default background;
                    // otherwise the item keeps its previous background id.
                    if (background != null) {
                        dynamicItem.backgroundId = background.id
                    }
                    break
                }
            }
            // The page is redrawn even when no other layout was found, in which case the item's
            // ids are unchanged.
            fragment.refreshPCUView()
        }

    }

    lateinit var rotateTextView: TextView

    override fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View {
        val textView = TextView(context.templateActivity!!)
        textView.text = context.templateActivity!!.resources.getString(R.string.TXT_ROTATE_CANVAS)
        textView.gravity = Gravity.CENTER
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.textSize = 18f
        // The listener keeps the fragment and reads its template id at click time, so it always
        // acts on the item that is current then.
        textView.setOnClickListener(RotateClickListener(context))
        rotateTextView = textView
        return textView
    }

    override fun refresh(context: DynamicUpsellFragment) {
        val item = DynamicItemManager.getInstance().getDynamicItemByTemplateId(context.templateId)
        // setOnClickListener in createView makes the view clickable, so it stays clickable until
        // this check runs; without a photo the text turns gray and clicks are off.
        if (item.hasPhotoAdded()) {
            rotateTextView.setTextColor(context.templateActivity!!.resources.getColor(R.color.colorPrimary))
            rotateTextView.isClickable = true
        } else {
            rotateTextView.setTextColor(context.templateActivity!!.resources.getColor(R.color.clrGray))
            rotateTextView.isClickable = false
        }
    }
}

/*
 * Builds one horizontal row that combines the caption, rotate and sentiment controls from three
 * child factories, and picks which of them appear from the current item's template and layout.
 * createView must run first because it builds all three child views and the row, then fills the
 * row through layoutChildren. refresh refills the row and then refreshes each child, using the
 * lateinit view fields that createView set.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig

class CompositeControlFactory : ControlFactory {

    private val textFactory = CaptionViewFactory()
    private val rotateFactory = RotateTextControlFactory()
    private val sentimentFactory: SentimentFactory = SentimentFactory()

    lateinit var addText: View
    lateinit var rotate: View
    lateinit var sentiment: View
    lateinit var linearLayout: LinearLayout

    /**
     * All three child views are built here even if the current layout shows none of them, so that
     * a later refresh can add them to the row without creating them again.
     */
    override fun createView(context: DynamicUpsellFragment, uiCell: DynamicUiConfig, productInfo: Any?): View {
        addText = textFactory.createView(context, uiCell, productInfo)
        rotate = rotateFactory.createView(context, uiCell, productInfo)
        sentiment = sentimentFactory.createView(context, uiCell, productInfo)
        linearLayout = LinearLayout(context.templateActivity!!)
        linearLayout.gravity = Gravity.CENTER
        linearLayout.orientation = LinearLayout.HORIZONTAL
        layoutChildren(context)
        return linearLayout
    }

    override fun refresh(context: DynamicUpsellFragment) {
        // The row is rebuilt before the children refresh; calling this before createView throws,
        // because linearLayout and the child views are still uninitialized lateinit fields.
        layoutChildren(context)
        rotateFactory.refresh(context)
        sentimentFactory.refresh(context)
        textFactory.refresh(context)
    }

    // Rotate is shown when the template has several layouts, otherwise sentiment when the layout has several backgrounds
    private fun layoutChildren(context: DynamicUpsellFragment) {
        val item = DynamicItemManager.getInstance().getDynamicItemByTemplateId(context.templateId)
        val template = DynamicManager.getInstance().getTemplate(context.templateId)
        val layout = DynamicManager.getInstance().getLayout(item.templateId, item.layoutId)
        // The same child views are added again on every call, and Android does not allow adding a
        // view that already has a parent, so the row is emptied first.
        linearLayout.removeAllViews()
        // Rotate and sentiment never appear together: a template with 2 layouts shows rotate even
        // when its layout also has 3 backgrounds.
        if (template.layouts != null && template.layouts.size > 1) {
            linearLayout.addView(rotate, rotateParams)
        } else if (layout.backgrounds != null && layout.backgrounds.size > 1) {
            linearLayout.addView(sentiment, sentimentParams)
        }
        if (!layout.captionSlots.isNullOrEmpty()) {
            linearLayout.addView(addText, addTextParams)
        }
    }

    /**
     * The children have zero width and share the row by weight, so rotate or sentiment with the
     * caption splits the row 3:2 (60% and 40%), and a single child takes the whole row.
     */
    private val rotateParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        weight = 3f
    }

    private val sentimentParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        weight = 3f
    }

    private val addTextParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        weight = 2f
    }
}

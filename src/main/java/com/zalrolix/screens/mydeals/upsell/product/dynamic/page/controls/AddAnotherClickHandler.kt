/*
 * Decides what a tap on the add-another control of a dynamic upsell page does. With several SKUs
 * it opens size selection; with one SKU it adds the order and then either shows a non-cancelable
 * dialog or moves to the next page. The dialog's listener either clears upsell state, flags
 * DynamicItemManager for add-another and relaunches MDUpsellTemplateActivity, or tracks the
 * decline and advances. In both cases the dialog is dismissed afterwards, unless the activity is
 * null.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.content.Intent
import com.zalrolix.UserSession
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager
import com.zalrolix.screens.mydeals.upsell.mc.McTracker
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig
import com.zalrolix.views.AddAnotherDialog

object AddAnotherClickHandler {

    fun onClick(fragment: DynamicUpsellFragment) {
        val templateId = fragment.templateId
        // A null or empty template id makes the tap do nothing.
        if (templateId.isNullOrEmpty()) return

        val uiCell = fragment.uiCell
        // A null uiCell also ends the tap with no action.
        if (uiCell != null) {

            val upsellManager = MDUpsellManager.getInstance()
            val upSellInfo = upsellManager.productInfo
            // For example, two SKUs go straight to the size screen with no order added. Exactly
            // one SKU falls through to the add-another check.
            if (upSellInfo.skus.size > 1) {
                // jump to the size selection screen
                jumpToSize(fragment)
            } else {
                if (hasAddAnotherPo(uiCell)) {
                    showAddAnotherDialog(fragment)
                } else {
                    // not add another - go to the next page
                    gotoNext(fragment)
                }
            }
        }

    }

    private fun hasAddAnotherPo(uiCell: DynamicUiConfig): Boolean {
        val upsellManager = MDUpsellManager.getInstance()
        val upSellInfo = upsellManager.productInfo
        // Requires at least one SKU, because the check reads only the first one.
        val sku = upSellInfo.skus[0]
        val addAnotherPo = sku.addAnotherPo
        val hasAddAnotherPCU = UserSession.getInstance().isHasAddAnotherPCU
        // Both conditions are required: the session's PCU flag, and a non-empty addAnotherPo on
        // the first SKU.
        return hasAddAnotherPCU && !addAnotherPo.isNullOrEmpty()
    }

    private fun gotoNext(fragment: DynamicUpsellFragment) {
        // The boolean from doAddOrder gates navigation, so on false the user stays on this page.
        if (fragment.doAddOrder()) {
            fragment.templateActivity.gotoNext()
        }
    }

    private fun jumpToSize(fragment: DynamicUpsellFragment) {
        fragment.templateActivity.jumpToSize(fragment.templateId)
    }

    private fun showAddAnotherDialog(fragment: DynamicUpsellFragment) {
        // The dialog appears only after the order was added successfully.
        if (fragment.doAddOrder()) {
            val addAnother = AddAnotherDialog(fragment.templateActivity, null)
            addAnother.setClickCallBack(AddAnotherDialogListener(fragment, addAnother))
            // Back press can't close the dialog, so it ends only through the callback.
            addAnother.setCancelable(false)
            addAnother.show()
        }
    }

    private class AddAnotherDialogListener(
        private val fragment: DynamicUpsellFragment,
        private val dialog: AddAnotherDialog
    ) : AddAnotherDialog.ClickCallBack {
        override fun addAnother(isAddAnother: Boolean) {
            if (isAddAnother) {
                // add another - jump to upsell page
                if (null == fragment.templateActivity) return
                McTracker.trackMcMenuBuyMorePOAddAnotherClick("")

                val upsellManager = MDUpsellManager.getInstance()
                // Upsell state is cleared and the add-another flag set before the new activity is
                // started.
                upsellManager.cleanInstanceState()

                val itemManager = DynamicItemManager.getInstance()
                itemManager.setAddAnother(true)

                val intent = Intent(
                    fragment.templateActivity, MDUpsellTemplateActivity::class.java
                )
                intent.putExtra("INTENT_PARAM_FROM_MYDEALS", true)

                val session = UserSession.getInstance()
                intent.putExtra("INTENT_PARAM_PRODUCT", session.upSellType)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // If an MDUpsellTemplateActivity is already in the task, the activities above it
                // are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                fragment.templateActivity.startActivity(intent)
                // The current page finishes, so back does not return to it.
                fragment.templateActivity.finish()
                val dynamicManager = DynamicManager.getInstance()
                itemManager.resetItemMap(dynamicManager.configPCUKey)
            } else {
                McTracker.trackMcMenuBuyMorePONoThanksClick("")
                // not add another - go to the next page
                fragment.templateActivity.gotoNext()
            }

            dialog.dismiss()
        }
    }
}

/*
 * Holds one process-wide upsell session that pages share through getInstance. enterUpsellMode
 * records where the flow began and the original order. The template activity stores the parsed
 * product, which SkuManager searches. A page registers itself to hear when the picked cart item is
 * cleared. Nothing here resets the source, order id or product; cleanInstanceState clears only the
 * picked item.
 */
package com.zalrolix.screens.mydeals.upsell;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;
import com.zalrolix.screens.mydeals.upsell.overlay.OverlayParams;
import com.zalrolix.views.ImageTouchView;

/**
 * State of the current upsell session: where it started, the original order, the product on
 * offer, the photo picked for it and the page to tell when that choice is cleaned.
 */
public class MDUpsellManager {

    /**
     * A page of the upsell flow.
     */
    public interface UpsellPage {
        void initOverlayControls(ViewGroup vg, OverlayParams overlayParams, int texBottomMargin, int parentWidth, int parentHeight);

        void checkoutEnable(boolean bEnable);

        void displayPhoto(SkuInfo skuInfo, Bitmap bitmap, ViewGroup vg, ViewGroup.LayoutParams lp, ImageTouchView imageView, boolean bMaskLoaded);

        /**
         * Returns whether the order was added; MDUpsellTemplateActivity moves on to the next step
         * only when this is true.
         */
        boolean doAddOrder();

        /**
         * Called from cleanInstanceState on the registered page, after the manager has already
         * dropped its own picked item.
         */
        void cleanSelectedUpsellItem();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process, so values carry
     * over between upsell sessions until they are overwritten.
     */
    private static MDUpsellManager instance;

    private UpsellSource mdUpsellFrom;
    private String originalOrderId;
    private ProductInfo productInfo;
    private MDCart.MDCartItem selectedCartItem;
    /**
     * Held until replaced; MDUpsellTemplateActivity registers its designer fragment here in
     * onCreate.
     */
    private UpsellPage cleanChoseUpsellListener;

    public static MDUpsellManager getInstance() {
        if (instance == null) {
            instance = new MDUpsellManager();
        }
        return instance;
    }

    /**
     * Overwrites only the source and the order id; the product, picked item and listener from an
     * earlier session stay as they were.
     */
    public void enterUpsellMode(UpsellSource from, String originalOrderId) {
        this.mdUpsellFrom = from;
        this.originalOrderId = originalOrderId;
    }

    public UpsellSource getMdUpsellFrom() {
        return mdUpsellFrom;
    }

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public MDCart.MDCartItem getSelectedCartItem() {
        return selectedCartItem;
    }

    public void setSelectedCartItem(MDCart.MDCartItem selectedCartItem) {
        this.selectedCartItem = selectedCartItem;
    }

    public void setCleanChoseUpsellListener(UpsellPage listener) {
        this.cleanChoseUpsellListener = listener;
    }

    /**
     * Forgets the picked photo (telling the listening page) before the flow starts over.
     */
    public void cleanInstanceState() {
        selectedCartItem = null;
        if (cleanChoseUpsellListener != null) {
            cleanChoseUpsellListener.cleanSelectedUpsellItem();
        }
    }
}

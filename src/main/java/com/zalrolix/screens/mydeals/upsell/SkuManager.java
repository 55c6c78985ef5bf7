/*
 * Answers SKU questions from whatever product MDUpsellManager holds at the moment of the call, so
 * results change as soon as a new product is set there.
 */
package com.zalrolix.screens.mydeals.upsell;

import android.text.TextUtils;

import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;

/**
 * Looks SKUs up by key among those of the product the upsell currently offers.
 */
public class SkuManager {
    private static SkuManager instance;

    public static synchronized SkuManager getInstance() {
        if (instance == null) {
            instance = new SkuManager();
        }
        return instance;
    }

    /**
     * True once any product has been stored, even one whose SKU list is empty.
     */
    public boolean isSkuMapReady() {
        return MDUpsellManager.getInstance().getProductInfo() != null;
    }

    /**
     * Returns null for an unknown key or while no product is set.
     */
    public SkuInfo getSkuByKey(String key) {
        ProductInfo productInfo = MDUpsellManager.getInstance().getProductInfo();
        if (productInfo == null) {
            return null;
        }
        // Linear scan that returns the first match in config order. SkuInfo keys are never null,
        // so a null key finds nothing, while an empty key matches a SKU whose config entry had no
        // key.
        for (SkuInfo sku : productInfo.getSkus()) {
            if (TextUtils.equals(key, sku.getKey())) {
                return sku;
            }
        }
        return null;
    }
}

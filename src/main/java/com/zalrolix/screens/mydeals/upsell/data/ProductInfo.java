/*
 * Parses one product_info entry of the upsell config into its SKU list and banner settings, all at
 * once in the constructor.
 */
package com.zalrolix.screens.mydeals.upsell.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product the upsell offers: its SKUs and its banner.
 */
public class ProductInfo {
    private final List<SkuInfo> skus = new ArrayList<>();
    private final String bannerUrl;
    private final boolean smartTopMargin;
    private final int bannerTopMargin;

    public ProductInfo(JSONObject json) {
        JSONArray skuArray = json.optJSONArray("skus");
        // A missing skus array gives an empty list, and entries that are not objects are skipped,
        // so list positions can differ from array indexes.
        for (int i = 0; skuArray != null && i < skuArray.length(); i++) {
            JSONObject sku = skuArray.optJSONObject(i);
            if (sku != null) {
                skus.add(new SkuInfo(sku));
            }
        }
        // The opt getters fall back to an empty string, false and 0 when a key is missing.
        bannerUrl = json.optString("banner_url");
        smartTopMargin = json.optBoolean("smart_top_margin");
        bannerTopMargin = json.optInt("banner_top_margin");
    }

    /**
     * Returns the internal list itself, which the activity reads by index; index 0 is its default
     * SKU.
     */
    public List<SkuInfo> getSkus() {
        return skus;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean useSmartTopmargin() {
        return smartTopMargin;
    }

    public int getBannerTopMargin() {
        return bannerTopMargin;
    }
}

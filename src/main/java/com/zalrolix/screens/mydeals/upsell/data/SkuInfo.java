/*
 * Reads one SKU entry of the product config. Both fields come from optString, so a missing key
 * reads as an empty string and neither field is ever null.
 */
package com.zalrolix.screens.mydeals.upsell.data;

import org.json.JSONObject;

/**
 * One SKU of the upsell product. addAnotherPo is the SKU an extra copy is ordered under in the
 * add-another flow (empty when there is none).
 */
public class SkuInfo {
    private final String key;
    private final String addAnotherPo;

    public SkuInfo(JSONObject json) {
        key = json.optString("key");
        addAnotherPo = json.optString("add_another_po");
    }

    public String getKey() {
        return key;
    }

    public String getAddAnotherPo() {
        return addAnotherPo;
    }
}

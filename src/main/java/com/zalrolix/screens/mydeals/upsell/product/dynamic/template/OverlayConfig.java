/*
 * Parses one overlay entry from JSON into plain public fields.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import org.json.JSONObject;

/**
 * The frame image drawn over a product: its size, the bounds of the product inside it (in the
 * frame's pixels) and its opacity (extra).
 */
public class OverlayConfig {
    public String id;
    public String url;
    public int width, height;
    public float left, top, right, bottom;
    public float extra;

    public static OverlayConfig fromJson(JSONObject json) {
        OverlayConfig overlay = new OverlayConfig();
        overlay.id = json.optString("id");
        overlay.url = json.optString("url");
        overlay.width = json.optInt("width");
        overlay.height = json.optInt("height");
        overlay.left = (float) json.optDouble("left", 0);
        overlay.top = (float) json.optDouble("top", 0);
        // Bounds default to the whole frame: with width 800, height 600 and no bounds keys, the
        // product rect runs from 0,0 to 800,600. This is why width and height are parsed first.
        overlay.right = (float) json.optDouble("right", overlay.width);
        overlay.bottom = (float) json.optDouble("bottom", overlay.height);
        // A missing extra gives 1.0.
        overlay.extra = (float) json.optDouble("extra", 1.0);
        return overlay;
    }
}

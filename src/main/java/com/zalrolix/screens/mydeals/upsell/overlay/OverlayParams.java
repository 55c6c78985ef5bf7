/*
 * Plain mutable holder handed to UpsellPage.initOverlayControls; its fields are public, and bounds
 * is null until assigned.
 */
package com.zalrolix.screens.mydeals.upsell.overlay;

import android.graphics.RectF;

/**
 * The overlay frame's size, the product's bounds inside it (in the frame's pixels) and its opacity.
 */
public class OverlayParams {
    public int width;
    public int height;
    public RectF bounds;
    public float extra;
}

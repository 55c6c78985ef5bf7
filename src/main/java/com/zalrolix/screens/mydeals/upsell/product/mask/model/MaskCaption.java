/*
 * Holds the horizontal padding constant that the fitWidth of TextLayout is measured against.
 */
package com.zalrolix.screens.mydeals.upsell.product.mask.model;

public class MaskCaption {
    /**
     * Horizontal gap in px kept between a caption's max area and its text, on each side.
     */
    public static final float PADDING = 8f;
}

/*
 * Plain data for one caption slot. The designer uses a layout's default slot to place a caption
 * that has not been moved.
 */
package com.zalrolix.screens.mydeals.upsell.product.mask.model;

import com.zalrolix.screens.mydeals.upsell.base.basetemplate.CaptionStyle;

/**
 * One caption slot of a layout, as LayoutConfig parses it. Geometry is relative to the sample
 * size; style is the caption's max area in the same units.
 */
public class CaptionSlot {
    public String name;
    public int maxCount;
    public float x, y, width, height;
    public float scale;
    public String face;
    public String faceUrl;
    public String align;
    public String defaultTextKey;
    public String defaultText;
    public float textScale;
    public float textSpacing;
    public float textTopOffset;
    public float lineSpacing;
    public float topSpacing;
    public int color;
    public int maxLine;
    public float lineHeight;
    public CaptionStyle style;

    /**
     * A maxLine of 0 or 1 counts as single-line; only 2 and up are multi-line.
     */
    public boolean isMultiLine() {
        return maxLine > 1;
    }
}

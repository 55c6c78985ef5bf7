/*
 * Plain data for one photo slot, read by DynamicViewManager when it lays out the slot views.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

/**
 * One photo slot of a layout, as a rectangle relative to the sample size. id is the PCUView photo
 * key; a tap on this slot picks the photo for targetSlotId when that is set.
 */
public class PhotoSlot {
    public String id;
    public float x, y, width, height;
    public float addImageScale;
    public String targetSlotId;
}

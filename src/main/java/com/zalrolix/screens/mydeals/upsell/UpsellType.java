/*
 * Renaming a constant changes the key the activity looks up in product_info and in the template
 * map.
 */
package com.zalrolix.screens.mydeals.upsell;

/**
 * The product promoted by an upsell. Its name is also the PCU key of the dynamic config.
 */
public enum UpsellType {
    PHOTOBOOK, PHOTOBOOK_GIF, PHOTOTILE, PHOTOTILES_GIF, FC, GIFT, GIFT_GIF, GIFT_VIDEO, INK
}

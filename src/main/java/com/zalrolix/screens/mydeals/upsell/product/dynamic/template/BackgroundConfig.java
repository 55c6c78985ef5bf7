/*
 * Plain data for one background choice of a layout, filled field by field when a layout's
 * background list is parsed.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import java.util.ArrayList;

public class BackgroundConfig{
    public String id;
    public String title;
    public String color;
    public String foreground;
    public String background;
    public int sortIndex;
    public boolean isDefault;
    public String defaultTextColor;
    public ArrayList<String> textColors;
}

/*
 * A plain serializable holder of a caption's text, style flags and geometry, with defaults of
 * black, centred text at unit scale and zero position and size.
 */
package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import android.graphics.Color;

import java.io.Serializable;

public class CaptionStyle implements Serializable{
    public String content;
    public String color;
    public String fontName;
    public boolean isEdit;
    public String slotName;
    public boolean isLocalEdited;
    public String faceUrl;
    public boolean isReCalculated;
    public String alignName;

    public String text = "";
    public float x = 0.0f;
    public float y = 0.0f;
    public float width = 0.0f;
    public float height = 0.0f;
    public float rotation = 0.0f;
    public String alignValue = "CENTER";
    public int textColor = Color.BLACK;
    public float scale = 1.0f;
    public float spacing = 0.0f;
    public float lineSpacing = 0.0f;
}

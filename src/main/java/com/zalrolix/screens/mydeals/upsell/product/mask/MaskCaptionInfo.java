/*
 * Holder for TextLayout, the plain result of fitting caption text into its area.
 */
package com.zalrolix.screens.mydeals.upsell.product.mask;

import java.util.ArrayList;

public class MaskCaptionInfo {
    /**
     * A caption text fitted into its max area. text is the part that fits (all of it unless it
     * does not fit even at the smallest size), textSize is in px, width is the widest line,
     * height covers the lines and the space between them, and lineBreaks are the char offsets
     * where lines 2..lineCount start. fitWidth is set when the text fills the inner width (the max
     * area less PADDING on each side).
     */
    public static class TextLayout {
        public String text;
        public float textSize;
        public float width;
        public float height;
        public int lineCount;
        /**
         * Holds lineCount - 1 offsets: three lines give two entries, and a single line leaves the
         * list empty.
         */
        public ArrayList<Integer> lineBreaks = new ArrayList<>();
        public boolean fitWidth;
        public boolean forceLayout;
    }
}

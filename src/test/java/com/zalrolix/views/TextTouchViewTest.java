/*
 * Checks how TextTouchView fits caption text into a slot: the font size it picks, whether text
 * stays whole or wraps, and the line breaks, width and height it reports. view builds a view for a
 * slot with a given line count and a 40 px line and slot height. fit runs the fitting on a fresh
 * caption whose max area is 400 px wide. width measures text with a separate paint, so results are
 * checked independently of the view.
 */
package com.zalrolix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.mask.MaskCaptionInfo;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTouchViewTest {
    // A 400 x 100 px max area less 8 px padding on each side leaves 384 px for the text.
    private static final float WIDTH = 384f;

    private TextTouchView view(int maxLine) {
        CaptionSlot slot = new CaptionSlot();
        slot.maxLine = maxLine;
        TextTouchView view = new TextTouchView(RuntimeEnvironment.getApplication());
        view.setSlot(slot);
        view.setLineHeight(40f);
        view.setSlotHeight(40f);
        return view;
    }

    private MaskCaptionInfo.TextLayout fit(TextTouchView view, String text, float areaHeight) {
        DynamicCaption caption = new DynamicCaption();
        // Each call uses a new caption, so fits share no state; only the area height varies
        // between cases.
        caption.setMaxArea(new RectF(0, 0, 400, areaHeight));
        return view.refreshCaptionContentAndFontSize(caption, text, null);
    }

    private static float width(String text, float size) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        // getDesiredWidth gives the unwrapped single-line width, which is the measure the fits are
        // checked against.
        return Layout.getDesiredWidth(text, paint);
    }

    @Test
    public void singleLineTakesTheLargestSizeThatFitsAndShrinksLongTextWhole() {
        TextTouchView view = view(1);
        MaskCaptionInfo.TextLayout shortFit = fit(view, "Hi", 100);
        MaskCaptionInfo.TextLayout longFit = fit(view, "Happy birthday dear grandma", 100);

        // Short text is bounded by the line height, not the width.
        assertFalse(shortFit.fitWidth);
        assertEquals("Hi", shortFit.text);
        assertTrue(longFit.textSize < shortFit.textSize);
        assertEquals("Happy birthday dear grandma", longFit.text);
        // The text fits at the chosen size but not at one more, so the size is the largest in
        // whole-unit steps that keeps the text within 384 px.
        assertTrue(width(longFit.text, longFit.textSize) <= WIDTH);
        assertTrue(width(longFit.text, longFit.textSize + 1) > WIDTH);
        assertEquals(1, longFit.lineCount);
        assertTrue(longFit.lineBreaks.isEmpty());

        // Below half the largest size the text still shrinks rather than being cut.
        String longer = "Happy birthday dear grandma, with love from all of us here at home";
        MaskCaptionInfo.TextLayout small = fit(view, longer, 100);
        assertEquals(longer, small.text);
        assertTrue(small.textSize < shortFit.textSize / 2);
        assertTrue(width(longer, small.textSize) <= WIDTH);
    }

    @Test
    public void multiLineWrapsAtWordsWithinTheSlotLineCountAtTheSizesLinePitch() {
        TextTouchView view = view(2);
        String text = "Happy birthday dear grandma, with love";
        MaskCaptionInfo.TextLayout fit = fit(view, text, 200);

        assertEquals(text, fit.text);
        assertEquals(2, fit.lineCount);
        assertEquals(1, fit.lineBreaks.size());
        int lineBreak = fit.lineBreaks.get(0);
        // A line break is the index where the second line starts, so the character before it is
        // the space the text wrapped at, and the first line, trimmed of that space, must fit the
        // width.
        assertEquals(' ', text.charAt(lineBreak - 1));
        assertTrue(width(text.substring(0, lineBreak).trim(), fit.textSize) <= WIDTH);
        assertTrue(fit.width < WIDTH);
        // Wrapped text that does not fill the width is not width-bound.
        assertFalse(fit.fitWidth);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fit.textSize);
        // Each line counts at the font's spacing, capped at the 40 px line height, so two lines
        // give twice that.
        assertEquals(2 * Math.min(40f, paint.getFontSpacing()), fit.height, 0.01f);

        // Two lines fit an area shorter than two full line heights: the lines shrink with the text.
        MaskCaptionInfo.TextLayout low = fit(view, text, 66);
        assertEquals(text, low.text);
        assertEquals(2, low.lineCount);
        assertTrue(low.height <= 66);

        // Four times as much text still fits whole on two lines, smaller.
        String longer = text + ", " + text + ", " + text + ", " + text;
        // At 4 × 38 + 3 × 2 = 158 characters the text still comes back unchanged on exactly two
        // lines, and only the size drops.
        MaskCaptionInfo.TextLayout small = fit(view, longer, 200);
        assertEquals(longer, small.text);
        assertEquals(2, small.lineCount);
        assertTrue(small.textSize < fit.textSize);
    }
}

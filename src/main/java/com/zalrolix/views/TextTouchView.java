/*
 * Draws a caption's text itself and lets the user move, zoom and rotate it. Setters feed the
 * paint, the line breaks and the spacing values that onDraw reads.
 * refreshCaptionContentAndFontSize fits text to the caption's max area by trying sizes on
 * throwaway StaticLayouts, and refreshContentAndFontSize copies such a fit into this view. Each
 * drag or zoom first updates the DynamicCaption, then copies its view size and location into the
 * layout params. setSlot has to be called before drawing, fitting or touch handling, since all
 * three read the slot.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDMultiBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.mask.MaskCaptionInfo;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.MaskCaption;

import java.util.ArrayList;
import org.json.JSONException;

/**
 * The caption of a PCU preview, drawn line by line at its line breaks. Lines are the text size's
 * font spacing apart (at most lineHeight) plus the font's and the slot's line spacing (as PCUView
 * lays the caption out). With touch support one finger drags the caption, two fingers zoom and
 * rotate it.
 */
public class TextTouchView extends View {
    public interface CaptionClickListener extends View.OnClickListener {
        void onClickCompoundDrawable(View v);
    }

    public interface TouchBoundsListener {
        void onTouchedRectBounds();
    }

    public interface TouchActionListener {
        void onMoved();

        void onZoomed();

        void onRotated();
    }

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * End offsets into text at which a new line starts; onDraw skips values that go backwards or
     * lie past the text's end.
     */
    private ArrayList<Integer> lineBreaks;
    /**
     * The raw value from setTextAlign; onDraw tells only 257 and 272 apart and centres anything
     * else.
     */
    private int gravity;
    /**
     * Upper limit in px for a line's pitch, also used to bound the largest size tried when
     * fitting; each zoom scales it. When it is 0, onDraw uses the plain font spacing.
     */
    private float lineHeight;
    /**
     * Multiplied by the slot's top spacing to get the margin kept above and below the lines when
     * fitting; each zoom scales it.
     */
    private float slotHeight;
    private float fontLineSpace;
    /**
     * Read only when zooming with limitOutOfBounds; MAX_VALUE leaves that side unbounded.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private DynamicCaption editCaption;
    private CaptionSlot slot;

    private boolean touchSupport;
    private boolean limitOutOfBounds;
    private TouchBoundsListener touchBoundsListener;
    private TouchActionListener touchActionListener;
    /**
     * Raw screen coordinates of the down and of the previous move, plus the two fingers' distance
     * and angle at the previous pinch event.
     */
    private float downX, downY, lastX, lastY, lastSpan, lastAngle;
    /**
     * True once the touch passed the slop or a second finger came down; an up while it is still
     * false counts as a click.
     */
    private boolean moved;

    public TextTouchView(Context context) {
        super(context);
    }

    /**
     * The caption's own colour, when it has one, is drawn until another is set.
     */
    public void setEditCaption(DynamicCaption caption) {
        editCaption = caption;
        // An empty colour leaves the current paint colour unchanged.
        if (!TextUtils.isEmpty(caption.getColor())) {
            setTextColor(ScreenUtils.colorWithHexString(caption.getColor()));
        }
    }

    public void setSlot(CaptionSlot slot) {
        this.slot = slot;
    }

    public boolean isMultiLine() {
        return slot.isMultiLine();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setSlotHeight(float slotHeight) {
        this.slotHeight = slotHeight;
    }

    public void setLineBreaks(ArrayList<Integer> lineBreaks) {
        this.lineBreaks = lineBreaks;
        // Only redraws; the stored text is not fitted again for the new breaks.
        invalidate();
    }

    public void setWdFont(CaptionFont font) {
        // A null font resets the paint to the default typeface.
        paint.setTypeface(font != null ? font.getTypeface() : null);
        invalidate();
    }

    public void setFontLineSpace(float fontLineSpace) {
        this.fontLineSpace = fontLineSpace;
    }

    public float getFontLineSpace() {
        return fontLineSpace;
    }

    public void setMyLetterSpacing(float letterSpacing) {
        paint.setLetterSpacing(letterSpacing);
        invalidate();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes an empty string, so getText never returns null and onDraw then draws
        // nothing.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        // Converted to pixels here: size 10 in COMPLEX_UNIT_DIP at a density of 2 becomes 20 px.
        // The paint keeps only the pixel value.
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * PCUView passes 257 for left, 272 for right and 4352 for centre.
     */
    public void setTextAlign(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * Fits the caption's own text (its content, or the slot's default text while it has none and
     * was never edited).
     */
    public MaskCaptionInfo.TextLayout getDefaultCaptionWidth() {
        // Returns null when no caption was set, and refreshContentAndFontSize then does nothing.
        if (editCaption == null) {
            return null;
        }
        String content = editCaption.getContent();
        if (TextUtils.isEmpty(content) && !editCaption.isLocalEdited() && slot.defaultText != null) {
            content = slot.defaultText;
        }
        return refreshCaptionContentAndFontSize(editCaption, content, null);
    }

    public void refreshContentAndFontSize() {
        MaskCaptionInfo.TextLayout layout = getDefaultCaptionWidth();
        if (layout != null) {
            // The size goes straight to the paint and the breaks are assigned before setText, so
            // its invalidate redraws with all three in place.
            paint.setTextSize(layout.textSize);
            lineBreaks = layout.lineBreaks;
            setText(layout.text);
        }
    }

    /**
     * Finds the largest text size (px; at most the size whose font spacing equals lineHeight and
     * at most the area's height) at which the text fits the caption's max area: no wider than the
     * area less PADDING on each side, no more lines than the slot allows (a multi-line slot wraps
     * at that width), and the lines with their spacing and the slot's top spacing above and below
     * no taller than the area. Only text that does not fit even at 1 px is cut: the result then
     * holds the longest start of it that fits at that size. A null font keeps the current typeface.
     */
    public MaskCaptionInfo.TextLayout refreshCaptionContentAndFontSize(DynamicCaption caption, String text,
                                                                       CaptionFont font) {
        // Works on a copy of the view's paint, so trying sizes never changes what is drawn.
        TextPaint fitPaint = new TextPaint(paint);
        if (font != null) {
            fitPaint.setTypeface(font.getTypeface());
        }
        RectF area = caption.getMaxArea();
        float width = area.width() - 2 * MaskCaption.PADDING;
        fitPaint.setTextSize(100f);
        // Font spacing is taken as proportional to text size, so one measurement at 100 px gives
        // the size whose spacing equals lineHeight: with a spacing of 117 at 100 px, a lineHeight
        // of 58.5 gives 50.
        float maxSize = Math.min(lineHeight * 100f / fitPaint.getFontSpacing(), area.height());
        // Truncated to whole pixels and at least 1, so the search range is never empty.
        int high = Math.max(1, (int) maxSize);
        int low = 1;

        int size = low;
        String fitText = text;
        // Sizes are searched only when the text fits at 1 px. The binary search over 2..high
        // assumes every size below a fitting one also fits, and it keeps the largest fitting size
        // it finds.
        if (fits(fitPaint, low, text, width, area.height())) {
            int lo = low + 1;
            int hi = high;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (fits(fitPaint, mid, text, width, area.height())) {
                    size = mid;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
        } else {
            // Text that fails even at 1 px is shortened instead. A binary search over prefix
            // lengths 1..length-1 keeps the longest prefix that fits, or 0 characters when none
            // does, and size stays 1.
            int count = 0;
            int lo = 1;
            int hi = text.length() - 1;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (fits(fitPaint, low, text.substring(0, mid), width, area.height())) {
                    count = mid;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
            fitText = text.substring(0, count);
        }

        // The chosen text and size are laid out once more to read the line count, the widths and
        // the break offsets for the result.
        StaticLayout layout = layout(fitPaint, size, fitText, width);
        MaskCaptionInfo.TextLayout result = new MaskCaptionInfo.TextLayout();
        result.text = fitText;
        result.textSize = size;
        result.lineCount = layout.getLineCount();
        result.width = widest(layout);
        result.height = linesHeight(result.lineCount, fitPaint);
        // A layout of n lines gives n-1 breaks, each the end offset of a line, which is the form
        // onDraw splits at.
        for (int i = 0; i < result.lineCount - 1; i++) {
            result.lineBreaks.add(layout.getLineEnd(i));
        }
        // True when the widest line reaches the full usable width.
        result.fitWidth = result.width >= width;
        return result;
    }

    private boolean fits(TextPaint fitPaint, int size, String text, float width, float height) {
        StaticLayout layout = layout(fitPaint, size, text, width);
        int lines = layout.getLineCount();
        // A single-line slot allows one line. Besides the line count and width, the lines' height
        // plus slotHeight * topSpacing above and below must fit the area: slotHeight 100 with
        // topSpacing 0.1 leaves the area's height minus 20 for the lines.
        return lines <= (isMultiLine() ? slot.maxLine : 1) && widest(layout) <= width
                && slotHeight * slot.topSpacing * 2 + linesHeight(lines, fitPaint) <= height;
    }

    /**
     * A multi-line slot wraps at the given width; a single line is laid out at its own width.
     */
    private StaticLayout layout(TextPaint fitPaint, int size, String text, float width) {
        fitPaint.setTextSize(size);
        // A single line gets its measured width rounded up plus one pixel, so StaticLayout never
        // wraps it, and fits then rejects it if it is too wide. A multi-line slot wraps at the
        // usable width, never below 1.
        int layoutWidth = isMultiLine() ? Math.max(1, (int) width)
                : (int) Math.ceil(Layout.getDesiredWidth(text, fitPaint)) + 1;
        return StaticLayout.Builder.obtain(text, 0, text.length(), fitPaint, layoutWidth)
                .setIncludePad(false).build();
    }

    private static float widest(Layout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }

    /**
     * The lines' pitch is the font spacing of the paint's text size, at most lineHeight.
     */
    private float linesHeight(int lines, TextPaint sized) {
        // Spacing is a fraction of the pitch: 3 lines with pitch 20 and spacing 0.5 give 3*20 +
        // 2*0.5*20 = 80.
        float pitch = Math.min(lineHeight, sized.getFontSpacing());
        float spacing = fontLineSpace + slot.lineSpacing;
        return lines * pitch + (lines - 1) * spacing * pitch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ArrayList<String> lines = new ArrayList<>();
        int start = 0;
        if (lineBreaks != null) {
            // Breaks that do not move forward or that lie past the text's end are skipped, so
            // breaks left from a longer text cannot throw.
            for (int end : lineBreaks) {
                if (end > start && end <= text.length()) {
                    lines.add(text.substring(start, end));
                    start = end;
                }
            }
        }
        // Whatever follows the last break is always added as a line, so text with no breaks is
        // drawn as one line.
        lines.add(text.substring(start));

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float pitch = lineHeight > 0 ? Math.min(lineHeight, paint.getFontSpacing()) : paint.getFontSpacing();
        float step = pitch * (1 + fontLineSpace + slot.lineSpacing);
        // The block of lines (one pitch plus one step for each further line) is centred
        // vertically: height 100, pitch 20, step 30 and 2 lines give a 50 px block starting at 25.
        float top = (getHeight() - (pitch + step * (lines.size() - 1))) / 2;
        float inset = MDMultiBaseCaption.captionPadding;
        for (int i = 0; i < lines.size(); i++) {
            // Trailing whitespace, such as a space left at a wrap, is dropped so it does not shift
            // right-aligned or centred lines.
            String line = lines.get(i).replaceAll("\\s+$", "");
            float lineWidth = paint.measureText(line);
            float x = gravity == 257 ? inset
                    : gravity == 272 ? getWidth() - inset - lineWidth : (getWidth() - lineWidth) / 2;
            // Centres the glyph box (ascent to descent) within the line's pitch, then turns its
            // top into a baseline by subtracting ascent, which is negative.
            float baseline = top + i * step + (pitch - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
            canvas.drawText(line, x, baseline, paint);
        }
    }

    public void addTouchSupport() {
        touchSupport = true;
    }

    public void setLimitOutOfBounds(boolean limitOutOfBounds) {
        this.limitOutOfBounds = limitOutOfBounds;
    }

    public void setTouchBoundsListener(TouchBoundsListener listener) {
        touchBoundsListener = listener;
    }

    public void setTouchActionListener(TouchActionListener listener) {
        touchActionListener = listener;
    }

    /**
     * A touch that never moves past the touch slop is a click. Screen coordinates are used, since
     * the view itself moves and turns under the fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without touch support or a caption to update, the base View handling runs.
        if (!touchSupport || editCaption == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the reference distance and angle for the pinch, and marks
                // the touch as moved so lifting the fingers is never a click.
                lastSpan = span(event);
                lastAngle = angle(event);
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers down, only the first two pointers drive zoom and
                // rotation.
                if (event.getPointerCount() > 1) {
                    zoomAndRotate(event);
                } else if (moved || Math.hypot(event.getRawX() - downX, event.getRawY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    drag(event.getRawX() - lastX, event.getRawY() - lastY);
                }
                // Updated on every move, during a pinch and below the slop too, so a later drag
                // goes by the distance since the previous event, not since the down.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Drags and pinches never produce a click.
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * With limitOutOfBounds the caption stops at the edges of its max area.
     */
    private void drag(float dx, float dy) {
        RectF rect = editCaption.getCaptionRect();
        RectF area = editCaption.getMaxArea();
        if (limitOutOfBounds && area != null) {
            // The step is clamped so the caption rect stays inside the area: with rect.left 10 and
            // area.left 0, a dx of -25 becomes -10.
            float x = Math.max(area.left - rect.left, Math.min(dx, area.right - rect.right));
            float y = Math.max(area.top - rect.top, Math.min(dy, area.bottom - rect.bottom));
            // The bounds listener is told whenever either axis was cut short.
            if ((x != dx || y != dy) && touchBoundsListener != null) {
                touchBoundsListener.onTouchedRectBounds();
            }
            dx = x;
            dy = y;
        }
        editCaption.move(dx, dy);
        applyViewRect();
        if (touchActionListener != null) {
            touchActionListener.onMoved();
        }
    }

    /**
     * With limitOutOfBounds the caption grows no larger than maxWidth x maxHeight.
     */
    private void zoomAndRotate(MotionEvent event) {
        float span = span(event);
        // The ratio of spans since the last event: fingers going from 200 to 250 px apart give
        // 1.25. A previous span of 0 gives 1.
        float scale = lastSpan > 0 ? span / lastSpan : 1f;
        RectF rect = editCaption.getCaptionRect();
        if (limitOutOfBounds && (rect.width() * scale > maxWidth || rect.height() * scale > maxHeight)) {
            // If the step would pass the maximum, the largest scale that keeps both sides inside
            // it is used instead, but never below 1, so a caption already past the limit is not
            // shrunk: width 100 with maxWidth 120 (height within its limit) gives 1.2.
            scale = Math.max(1f, Math.min(maxWidth / rect.width(), maxHeight / rect.height()));
            if (touchBoundsListener != null) {
                touchBoundsListener.onTouchedRectBounds();
            }
        }
        if (scale != 1f) {
            editCaption.zoom(scale);
            // The text size, the pitch limit and the slot height are scaled along with the
            // caption, so the text keeps filling the same share of the rect.
            paint.setTextSize(paint.getTextSize() * scale);
            lineHeight *= scale;
            slotHeight *= scale;
            applyViewRect();
            if (touchActionListener != null) {
                touchActionListener.onZoomed();
            }
        }
        float angle = angle(event);
        if (angle != lastAngle) {
            // The view turns by the change in angle since the last event, and the caption stores
            // the view's resulting total rotation.
            setRotation(getRotation() + angle - lastAngle);
            editCaption.rotation(getRotation());
            if (touchActionListener != null) {
                touchActionListener.onRotated();
            }
        }
        // Saved after both steps, so the next move measures its change from this event.
        lastSpan = span;
        lastAngle = angle;
    }

    /**
     * Called once the user moved or zoomed the caption: it no longer follows its layout's slot.
     */
    private void applyViewRect() {
        try {
            // A JSONException from setIsInitial is only printed; the view is still resized and
            // moved.
            editCaption.setIsInitial(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cast needs margin layout params from the parent; size and margins come from the
        // caption's own view size and location.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = editCaption.getViewSize().x;
        params.height = editCaption.getViewSize().y;
        params.leftMargin = editCaption.getViewLocation().x;
        params.topMargin = editCaption.getViewLocation().y;
        setLayoutParams(params);
    }

    private static float span(MotionEvent event) {
        // Uses pointers 0 and 1 only: their straight-line distance in screen pixels.
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0),
                event.getRawX(1) - event.getRawX(0)));
    }
}

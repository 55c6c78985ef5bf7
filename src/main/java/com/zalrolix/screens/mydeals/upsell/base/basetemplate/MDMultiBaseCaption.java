/*
 * Adds on-screen geometry to a JSON-backed caption. It keeps three pixel rectangles: the PCU view,
 * the caption's drawing rectangle, and a touch rectangle that is the drawing rectangle widened by
 * horizontal padding. Moving and zooming change the pixel rectangles and then write x, y, w and h
 * into the JSON as fractions of the PCU view, and getCaptionSize and getCaptionLocation turn those
 * fractions back into pixels. setPCUViewRect must therefore be called before setCaptionRect, move
 * or zoom. Line breaks are stored as comma-separated character offsets, which
 * addMarkersAtLineBreaks turns into ¤ markers that the base JSON constructor later strips.
 */
package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MDMultiBaseCaption extends MDBaseCaption implements Parcelable {
    private static int defaultPadding;
    /**
     * Both values are static, so every caption shares them. They start at 10dp converted to
     * pixels.
     */
    public static float captionPadding = defaultPadding = ScreenUtils.dipToPixels(AppConfig.getApplication(), 10.0f);

    /**
     * captionrect is the drawing area while viewrect include padding for dragging
     */
    private RectF pcuViewRect = new RectF(); //real pcu view size
    private RectF maxArea = null;
    protected RectF captionRect = new RectF(); //caption drawing area
    private RectF viewRect = new RectF(); // caption touching area

    public MDMultiBaseCaption() {
    }

    public MDMultiBaseCaption(JSONObject captionData) {
        super(captionData);
    }

    protected MDMultiBaseCaption(Parcel in) {
        super(in);
    }

    /**
     * Only the JSON is parcelled. The rectangles start empty again after unparcelling and must be
     * set again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data != null ? data.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MDMultiBaseCaption> CREATOR = new Creator<MDMultiBaseCaption>() {
        @Override
        public MDMultiBaseCaption createFromParcel(Parcel in) {
            return new MDMultiBaseCaption(in);
        }

        @Override
        public MDMultiBaseCaption[] newArray(int size) {
            return new MDMultiBaseCaption[size];
        }
    };

    public void setPCUViewRect(RectF pcuViewRect) {
        this.pcuViewRect = pcuViewRect;
    }

    public RectF getViewRect() {
        return viewRect;
    }

    public void setMaxArea(RectF maxArea) {
        this.maxArea = maxArea;
    }

    public RectF getMaxArea() {
        return maxArea;
    }

    /**
     * The argument is stored as given, without the dip-to-pixel conversion used for the starting
     * value, and it changes the padding of every caption.
     */
    public void resetDefaultPadding(int defaultPaddingDP) {
        defaultPadding = defaultPaddingDP;
        captionPadding = defaultPadding;
    }

    /**
     * Padding grows with the stored slot scale and, when it is not 1, with the given scale. For
     * example, a default of 30px, scale 2 and slot scale 1.5 give 90px.
     */
    public void resetCaptionPadding(float scale) {
        if (scale == 1.0f) {
            captionPadding = defaultPadding * getSlotScale();
        } else {
            captionPadding = defaultPadding * scale * getSlotScale();
        }
    }

    public RectF getCaptionRect() {
        return captionRect;
    }


    /**
     * Keeps the caller's RectF object itself, so the in-place changes made later by move and zoom
     * also reach the caller's rectangle. The touch rectangle is then rebuilt with horizontal
     * padding only.
     */
    public void setCaptionRect(RectF rect, boolean shouldUpdateNormalizedRect) {
        captionRect = rect;

        if (shouldUpdateNormalizedRect) {
            updateNormalizedRect();
        }
        setPadding(captionPadding, 0, captionPadding, 0);
    }

    /**
     * Both rectangles shift by the same amount, so the padding between them stays the same.
     */
    public void move(float deltaX, float deltaY) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(deltaX, deltaY);
        matrix.mapRect(captionRect);
        matrix.mapRect(viewRect);

        updateNormalizedRect();
    }

    /**
     * Both rectangles scale around the caption's centre, so the padding scales too. The stored
     * slot_scale builds up over calls: 1.2 followed by a zoom of 1.5 stores 1.8.
     */
    public void zoom(float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, captionRect.centerX(), captionRect.centerY());
        matrix.mapRect(captionRect);
        matrix.mapRect(viewRect);

        updateNormalizedRect();

        scale = scale * getSlotScale();

        try {
            data.put("slot_scale", scale);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the angle is stored, and it replaces the previous one. The rectangles are not rotated.
     */
    public void rotation(float degrees) {
        try {
            data.put("slot_rotate", degrees);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //update normalized x,y,w,h
    private void updateNormalizedRect() {
        // Example: a PCU view with left 0, top 100, width 1000 and height 500, and a caption at
        // left 250, top 200, size 500 by 100, gives x 0.25, y 0.2, w 0.5 and h 0.2.
        if (pcuViewRect != null) {
            try {
                setX((captionRect.left - pcuViewRect.left) / pcuViewRect.width());
                setY((captionRect.top - pcuViewRect.top) / pcuViewRect.height());
                setW(captionRect.width() / pcuViewRect.width());
                setH(captionRect.height() / pcuViewRect.height());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * optDouble with no default returns NaN while the key is absent. This applies to every plain
     * position and size getter here.
     */
    public float getX() {
        return (float) data.optDouble("x");
    }

    public void setX(float x) throws JSONException {
            data.put("x", x);
    }

    public float getY() {
        return (float) data.optDouble("y");
    }

    public void setY(float y) throws JSONException {
            data.put("y", y);
    }

    public float getW() {
        return (float) data.optDouble("w");
    }

    public void setW(float w) throws JSONException {
            data.put("w", w);
    }

    public void setH(float h) throws JSONException {
            data.put("h", h);
    }

    public float getH() {
        return (float) data.optDouble("h");
    }

    public void setDefaultH(float h) throws JSONException {
            data.put("default_h", h);
    }

    public float getDefaultH() {
        return (float) data.optDouble("default_h");
    }

    public void setTopSpace(float topSpace) throws JSONException {
            data.put("top_spacing", topSpace);
    }

    public float getTopSpace() {
        return (float) data.optDouble("top_spacing");
    }

    /**
     * A missing rotation counts as 0, and a missing scale below counts as 1.
     */
    public float getSlotRotate() {
        return (float) data.optDouble("slot_rotate", 0);
    }

    /**
     * caption box scale
     */
    public float getSlotScale() {
        return (float) data.optDouble("slot_scale", 1.0f);
    }

    public float getSlotLineHeight() {
        return (float) data.optDouble("line_height");
    }

    public void setSlotLineHeight(float lineHeight) throws JSONException {
            data.put("line_height", lineHeight);
    }


    /**
     * Changes viewRect in place around the current caption rectangle. Top and bottom get the given
     * values, which setCaptionRect passes as 0.
     */
    protected void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        if (captionRect == null) return;
        viewRect.left = captionRect.left - paddingLeft;
        viewRect.top = captionRect.top - paddingTop;
        viewRect.right = captionRect.right + paddingRight;
        viewRect.bottom = captionRect.bottom + paddingBottom;
    }

    public Point getViewSize() {
        if (viewRect == null) return new Point(0, 0);

        return new Point(Math.round(viewRect.width()), Math.round(viewRect.height()));
    }

    public Point getViewLocation() {
        if (viewRect == null) return new Point(0, 0);

        return new Point(Math.round(viewRect.left), Math.round(viewRect.top));
    }

    /**
     * Undoes the normalization: a w of 0.5 in a PCU view 1000px wide gives 500px.
     */
    public PointF getCaptionSize() {

        if (pcuViewRect == null) return new PointF(0, 0);

        PointF size = new PointF();
        size.x = pcuViewRect.width() * getW();
        size.y = pcuViewRect.height() * getH();

        return size;
    }

    /**
     * Example: PCU left 0, width 1000 and x 0.25 give a location of 250.
     */
    public PointF getCaptionLocation() {
        if (pcuViewRect == null) return new PointF(0, 0);
        PointF location = new PointF();
        location.x = pcuViewRect.left + (pcuViewRect.width()) * getX();
        location.y = pcuViewRect.top + (pcuViewRect.height()) * getY();

        return location;

    }


    /**
     * "3,8,12" becomes [3, 8, 12]. Tokens that are not numbers are skipped, and a missing or empty
     * value gives null.
     */
    public ArrayList<Integer> getLineBreaks() {
        String lineBreaksString = data.optString("line_breaks");

        if (!TextUtils.isEmpty(lineBreaksString)) {

            String[] tokens = lineBreaksString.split(",");

            if (tokens.length <= 0) return null;

            ArrayList<Integer> lineBreaks = new ArrayList<>();

            for (String numStr : tokens) {
                try {
                    lineBreaks.add(Integer.parseInt(numStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return lineBreaks;
        } else {
            return null;
        }

    }


    /**
     * Joins the offsets with commas. A null list stores an empty value, which getLineBreaks reads
     * back as null.
     */
    public void setLineBreaks(ArrayList<Integer> value) {
        try {
            String lineBreaksStr = "";
            if (value != null) {
                for (int i = 0; i < value.size(); i++) {
                    lineBreaksStr += String.valueOf(value.get(i).intValue());

                    if (i != value.size() - 1) lineBreaksStr += ",";
                }

            }

            data.put("line_breaks", lineBreaksStr);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Example: a PCU height of 500, default_h 0.1 and slot scale 2 give a slot height of 100px,
     * and line_height 0.5 then gives 50px. Both methods need a non-null PCU view rectangle.
     */
    public float getCaptionRealLineHeight() {
        return getRealDefaultSlotHeight() * getSlotLineHeight();
    }


    public float getRealDefaultSlotHeight() {
        return pcuViewRect.height() * getDefaultH() * getSlotScale();
    }

    /**
     * Splits the content at the stored offsets and puts a ¤ between segments, unless a segment
     * already ends in a newline. For example, "HelloWorld" with breaks [5] gives "Hello¤World",
     * and "Hi\nthere" with [3] stays unchanged.
     */
    public String addMarkersAtLineBreaks() {
        String padStr = getContent();

        if (TextUtils.isEmpty(padStr)) return padStr;

        ArrayList<Integer> lineBreaks = getLineBreaks();

        if (lineBreaks == null || lineBreaks.size() <= 0) return padStr;

        StringBuilder paddedStr = new StringBuilder();
        int start, end;
        try {
            // Runs one more time than there are breaks. Pass 0 covers the text from 0 to the first
            // break, and the last pass covers the last break to the end.
            for (int i = 0; i <= lineBreaks.size(); i++) {
                if (i > 0) {
                    start = lineBreaks.get(i - 1);

                    if (i == lineBreaks.size()) {

                        end = padStr.length();

                        // Skips an empty or backward final segment when the last break is at or
                        // past the end of the text.
                        if (end <= lineBreaks.get(i - 1)) continue;

                    } else {
                        end = lineBreaks.get(i);
                    }

                } else {
                    start = 0;
                    end = lineBreaks.get(i);
                }


                StringBuilder segment = new StringBuilder(padStr.substring(start, end));

                // No marker is added after the final segment.
                if (i != lineBreaks.size()) {
                    if (padStr.charAt(end - 1) != '\n') {
                        segment.append('¤');
                    }
                }

                paddedStr.append(segment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            paddedStr = new StringBuilder(getContent());
        }
        return paddedStr.toString();
    }
}

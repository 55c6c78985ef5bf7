/*
 * Checks how the photo edit helper fits a bitmap into a frame. A helper is given view, frame,
 * bleed and bitmap sizes, then a relative meta of zoom, offsets and rotation. The tests read back
 * the meta as clamped by applyNoBlankLimit, and the rectangle the display matrix maps the bitmap
 * to. Offsets are fractions of the frame, so 50 px in a 300 px wide frame reads as 1/6.
 */
package com.zalrolix.screens.mydeals;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.alnoro.wrenda.commonlibrary.model.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDPhotoEditHelperImplTest {
    private static final float DELTA = 0.001f;

    /**
     * A 600x300 photo in a 300x200 frame: at zoom 1 it is drawn 400x200, so it may move 50 px
     * (1/6 of the frame) sideways and not at all up or down.
     */
    private MDPhotoEditHelper helper() {
        MDPhotoEditHelper helper = new MDPhotoEditHelperImpl();
        helper.setViewSize(new SizeF(300, 200));
        helper.setFrameSize(new SizeF(300, 200));
        // An empty bleed rect, so the frame covers the whole 300x200 view.
        helper.setBleeding(new RectF());
        helper.setBitmap(new MDPhotoEditHelper.BitmapSize(600, 300));
        return helper;
    }

    @Test
    public void noBlankLimitClampsZoomAndOffsetsOfTheRelativeMeta() {
        MDPhotoEditHelper helper = helper();
        MDPhotoEditHelper.MDImageMeta in = new MDPhotoEditHelper.MDImageMeta();
        // Zoom 0.5 is raised to 1. The x offset of 0.5 is 150 px but only 50 px fit, so it becomes
        // 50/300. The y offset is cut to zero because the drawn height already equals the frame.
        in.relativeZoom = 0.5f;
        in.relativeOffsetX = 0.5f;
        in.relativeOffsetY = -0.3f;
        helper.setRelativeMeta(in);
        helper.applyNoBlankLimit();
        MDPhotoEditHelper.MDImageMeta out = helper.getRelativeMeta();
        assertEquals(1f, out.relativeZoom, DELTA);
        assertEquals(1f / 6, out.relativeOffsetX, DELTA);
        assertEquals(0f, out.relativeOffsetY, DELTA);
        // The meta handed in is not changed by the helper.
        assertEquals(0.5f, in.relativeOffsetX, DELTA);

        // At zoom 2 (800x400) the photo may move 250 px sideways and 100 px up or down.
        in.relativeZoom = 2f;
        // Drawn 800x400, the photo overhangs by 500 px, 250 on each side. So -1 (300 px) is cut to
        // -250/300, while 0.4 (80 px) stays within 100.
        in.relativeOffsetX = -1f;
        in.relativeOffsetY = 0.4f;
        helper.setRelativeMeta(in);
        helper.applyNoBlankLimit();
        out = helper.getRelativeMeta();
        assertEquals(2f, out.relativeZoom, DELTA);
        assertEquals(-250f / 300, out.relativeOffsetX, DELTA);
        assertEquals(0.4f, out.relativeOffsetY, DELTA);

        // Turned a quarter, the photo is 300x600 at zoom 1: it may only move up or down.
        in.relativeZoom = 1f;
        // Turned 90 degrees, the bitmap is 300x600 and covers the frame at scale 1. The 400 px
        // overhang allows 200 px, exactly one frame height, up or down.
        in.rotate = 90f;
        in.relativeOffsetX = 0.2f;
        in.relativeOffsetY = 2f;
        helper.setRelativeMeta(in);
        helper.applyNoBlankLimit();
        out = helper.getRelativeMeta();
        assertEquals(0f, out.relativeOffsetX, DELTA);
        assertEquals(1f, out.relativeOffsetY, DELTA);
    }

    @Test
    public void displayMatrixFollowsTheMetaAndDrags() {
        MDPhotoEditHelper helper = helper();
        // After the reset the photo is centred at zoom 1: 400 px wide in a 300 px view, so it
        // sticks out 50 px on each side.
        helper.ResetMeta();
        RectF drawn = mapPhoto(helper);
        assertEquals(-50f, drawn.left, DELTA);
        assertEquals(0f, drawn.top, DELTA);
        assertEquals(350f, drawn.right, DELTA);
        assertEquals(200f, drawn.bottom, DELTA);

        // A drag of 30 px right is a tenth of the frame; past the limit it is taken back.
        helper.moveBy(30, 0);
        assertEquals(0.1f, helper.getRelativeMeta().relativeOffsetX, DELTA);
        assertEquals(-20f, mapPhoto(helper).left, DELTA);
        // 60 px more makes the offset 0.3, or 90 px; the limit pulls it back to 50 px, so the left
        // edge lands on 0.
        helper.moveBy(60, 0);
        helper.applyNoBlankLimit();
        assertEquals(0f, mapPhoto(helper).left, DELTA);

        helper.zoomBy(2f);
        assertEquals(800f, mapPhoto(helper).width(), DELTA);
    }

    /**
     * Maps the bitmap's own 600x300 bounds through the helper's display matrix to get where it is
     * drawn in view pixels.
     */
    private RectF mapPhoto(MDPhotoEditHelper helper) {
        Matrix matrix = new Matrix();
        helper.getDisplayMatrix(matrix);
        RectF rect = new RectF(0, 0, 600, 300);
        matrix.mapRect(rect);
        return rect;
    }
}

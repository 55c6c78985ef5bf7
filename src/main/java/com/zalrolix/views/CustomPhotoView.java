/*
 * An ImageView whose image matrix comes from an MDPhotoEditHelper, with an optional four-corner
 * perspective step after it. setInitialMaskHelper_AlwaysApplyFilter stores the helper, sets a grey
 * colour filter or none, and applies the matrix. setSrcRect, setDstMargins and enableSkewMode only
 * store values, which take effect on the next applyMaskHelper.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

import com.zalrolix.screens.mydeals.MDPhotoEditHelper;

/**
 * A photo drawn into its frame by the matrix of its edit helper, optionally skewed so that the
 * source rect's corners move by the destination margins.
 */
public class CustomPhotoView extends ImageView {

    /**
     * FRAME_MODE keeps the photo covering the frame after each edit; NORMAL_MODE (PNG art, which
     * may be transparent) lets it move freely.
     */
    public enum PhotoViewMode {
        NORMAL_MODE,
        FRAME_MODE
    }

    protected PhotoViewMode photoViewMode = PhotoViewMode.FRAME_MODE;
    protected MDPhotoEditHelper maskHelper;
    private boolean skewMode = false;
    private final RectF srcRect = new RectF();
    private float[] dstMargins = new float[8];

    public CustomPhotoView(Context context) {
        super(context);
    }

    public void setCustomPhotoViewMode(PhotoViewMode mode) {
        photoViewMode = mode;
    }

    public void enableSkewMode(boolean enable) {
        skewMode = enable;
    }

    public void setSrcRect(RectF rect) {
        // Copied into the view's own rect, unlike the margins array, which is kept by reference.
        srcRect.set(rect);
    }

    /**
     * x, y offsets of the top-left, top-right, bottom-right and bottom-left corners.
     */
    public void setDstMargins(float[] margins) {
        dstMargins = margins;
    }

    public MDPhotoEditHelper getMaskHelper() {
        return maskHelper;
    }

    /**
     * Takes over the helper for the current bitmap: its crop and its filter are applied at once.
     */
    public void setInitialMaskHelper_AlwaysApplyFilter(MDPhotoEditHelper helper) {
        maskHelper = helper;
        // Only the gray filter maps to a colour filter, with saturation 0. Any other filter value
        // clears it, so an earlier gray does not linger.
        if (helper.getRelativeMeta().filter == MDPhotoEditHelper.MDImageMeta.FILTER_GRAY) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0f);
            setColorFilter(new ColorMatrixColorFilter(gray));
        } else {
            clearColorFilter();
        }
        applyMaskHelper();
    }

    /**
     * Needs maskHelper to be set first.
     */
    protected void applyMaskHelper() {
        Matrix matrix = new Matrix();
        maskHelper.getDisplayMatrix(matrix);
        if (skewMode) {
            // Corners come in the same order as dstMargins. With src 0,0,100,100 and margins
            // {10,0, 0,0, 0,0, 0,0}, only the top-left corner moves, to (10,0).
            float[] src = {srcRect.left, srcRect.top, srcRect.right, srcRect.top,
                    srcRect.right, srcRect.bottom, srcRect.left, srcRect.bottom};
            float[] dst = new float[8];
            for (int i = 0; i < 8; i++) {
                dst[i] = src[i] + dstMargins[i];
            }
            Matrix skew = new Matrix();
            // Four point pairs give a full perspective mapping, and postConcat applies it after
            // the helper's matrix, in view coordinates.
            skew.setPolyToPoly(src, 0, dst, 0, 4);
            matrix.postConcat(skew);
        }
        setImageMatrix(matrix);
    }
}

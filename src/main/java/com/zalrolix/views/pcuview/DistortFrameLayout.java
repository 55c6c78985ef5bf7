/*
 * Draws all of a frame's children through one perspective matrix built from four corner pairs, so
 * a flat layout can appear on a tilted or skewed quad. Until enableDistortFeature is called it
 * draws as a plain FrameLayout.
 */
package com.zalrolix.views.pcuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * Draws its children mapped from a source rect onto a four-corner quad.
 */
public class DistortFrameLayout extends FrameLayout {
    private Matrix distortMatrix;

    public DistortFrameLayout(Context context) {
        super(context);
    }

    /**
     * corners holds x, y of the top-left, top-right, bottom-right and bottom-left points that the
     * matching corners of src are drawn at.
     */
    public void enableDistortFeature(float[] corners, RectF src) {
        float[] srcPoints = {src.left, src.top, src.right, src.top, src.right, src.bottom, src.left, src.bottom};
        distortMatrix = new Matrix();
        // setPolyToPoly with four point pairs gives a perspective transform that maps each src
        // corner exactly onto its quad corner.
        distortMatrix.setPolyToPoly(srcPoints, 0, corners, 0, 4);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (distortMatrix == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Save and restore keep the matrix from affecting whatever the canvas draws after the
        // children.
        canvas.save();
        canvas.concat(distortMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}

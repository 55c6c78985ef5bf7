/*
 * Renders a view's current drawing into a new ARGB_8888 bitmap that belongs to the caller.
 */
package com.zalrolix.fplib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtils {

    /** Draws the view into a bitmap of its measured size (at least 1x1, so a view not yet laid out gives an empty bitmap). */
    public static Bitmap getSnapshotOfView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // draw paints the view and its children at their current positions onto that bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

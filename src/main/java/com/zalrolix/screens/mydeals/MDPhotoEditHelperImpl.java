/*
 * Turns the relative meta into pixels through the cover rect, which is the frame grown by the
 * bleeding and centred in the view. getScale and getRotatedSize give the scale at which the
 * rotated bitmap covers that rect, times the zoom. getDisplayMatrix, applyNoBlankLimit and
 * doFaceDetect all build on them. setViewSize, setFrameSize and setBitmap must be called before
 * any of these, because the geometry reads those fields unchecked.
 */
package com.zalrolix.screens.mydeals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zalrolix.common.MDCart;

/**
 * The photo is centred on the frame (grown by the bleeding) and scaled to cover it, then zoomed,
 * rotated and moved as the meta says.
 */
public class MDPhotoEditHelperImpl extends MDPhotoEditHelper {
    /**
     * Upper bound, in pixels, of the decode used for face detection, which keeps that decode
     * small.
     */
    private static final int FACE_DETECT_SIZE = 512;
    private static final int MAX_FACES = 5;

    private SizeF viewSize;
    private SizeF frameSize;
    /**
     * Empty by default, meaning no bleed.
     */
    private RectF bleeding = new RectF();
    private BitmapSize bitmapSize;
    private MDImageMeta meta = new MDImageMeta();
    private String photoUri;

    @Override
    public void setViewSize(SizeF viewSize) {
        this.viewSize = viewSize;
    }

    @Override
    public void setFrameSize(SizeF frameSize) {
        this.frameSize = frameSize;
    }

    @Override
    public void setBleeding(RectF bleeding) {
        this.bleeding = bleeding;
    }

    /**
     * The crop is kept relative to the frame, so it doesn't depend on the size type.
     */
    @Override
    public void setSizeType(String sizeType) {
    }

    @Override
    public void setBitmap(BitmapSize bitmapSize) {
        this.bitmapSize = bitmapSize;
    }

    @Override
    public void setRelativeMeta(MDImageMeta meta) {
        this.meta = ScreenUtils.copy(meta, MDImageMeta.CREATOR);
    }

    @Override
    public MDImageMeta getRelativeMeta() {
        return ScreenUtils.copy(meta, MDImageMeta.CREATOR);
    }

    @Override
    public void initFaceInfo(MDCart.MDCartItem item) {
        // A null item clears the uri, which turns doFaceDetect into a no-op.
        photoUri = item == null ? null : item.getUri();
    }

    @Override
    public void ResetMeta() {
        meta = new MDImageMeta();
    }

    /**
     * Moves the photo so that the centre of the faces found in it sits at the frame centre. No
     * face, or a photo that can't be read, leaves the meta as it was.
     */
    @Override
    public void doFaceDetect() {
        if (TextUtils.isEmpty(photoUri) || bitmapSize == null) {
            return;
        }
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).build();
            // The decode may come back smaller than the full photo, so face points are rescaled
            // below.
            Bitmap photo = ImageLoader.getInstance().loadImageSync(photoUri, new ImageSize(FACE_DETECT_SIZE, FACE_DETECT_SIZE), options);
            if (photo == null) {
                return;
            }
            // FaceDetector takes only RGB_565 bitmaps of even width; a PNG may decode to ARGB.
            Bitmap detectable = Bitmap.createBitmap(photo.getWidth() & ~1, photo.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(detectable).drawBitmap(photo, 0, 0, null);
            photo = detectable;
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            // count is how many slots of faces were filled, at most MAX_FACES.
            int count = new FaceDetector(photo.getWidth(), photo.getHeight(), MAX_FACES).findFaces(photo, faces);
            if (count <= 0) {
                return;
            }
            PointF mid = new PointF();
            float[] centre = new float[2];
            for (int i = 0; i < count; i++) {
                faces[i].getMidPoint(mid);
                // Averages the face midpoints and scales them to full-bitmap pixels; e.g. faces at
                // x 100 and 300 in a 400-wide decode of a 4000-wide photo give 2000.
                centre[0] += mid.x / count / photo.getWidth() * bitmapSize.width;
                centre[1] += mid.y / count / photo.getHeight() * bitmapSize.height;
            }
            Matrix matrix = new Matrix();
            // Maps the face centre through the current transform into view pixels.
            getDisplayMatrix(matrix);
            matrix.mapPoints(centre);
            RectF cover = getCoverRect();
            // Shifts the offsets by the gap between the face centre and the cover centre, measured
            // in cover sizes; the result isn't limited here.
            meta.relativeOffsetX += (cover.centerX() - centre[0]) / cover.width();
            meta.relativeOffsetY += (cover.centerY() - centre[1]) / cover.height();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom stays at 1 or more and the offsets keep the photo's edges outside the frame, so no
     * blank shows in the frame.
     */
    @Override
    public void applyNoBlankLimit() {
        // A zoom below 1 would leave part of the cover rect uncovered.
        meta.relativeZoom = Math.max(meta.relativeZoom, 1f);
        RectF cover = getCoverRect();
        float scale = getScale(cover);
        SizeF rotated = getRotatedSize();
        // The allowed offset is half the overhang in cover widths; e.g. a photo scaled to 150 px
        // over a 100 px cover gives (150 - 100) / 2 / 100 = 0.25, so offsets stay within -0.25 to
        // 0.25.
        float maxX = (rotated.getWidth() * scale - cover.width()) / 2f / cover.width();
        float maxY = (rotated.getHeight() * scale - cover.height()) / 2f / cover.height();
        meta.relativeOffsetX = Math.max(-maxX, Math.min(maxX, meta.relativeOffsetX));
        meta.relativeOffsetY = Math.max(-maxY, Math.min(maxY, meta.relativeOffsetY));
    }

    @Override
    public void getDisplayMatrix(Matrix matrix) {
        RectF cover = getCoverRect();
        float scale = getScale(cover);
        matrix.reset();
        // The order matters. The bitmap is first centred on the origin so that flip, rotation and
        // scale pivot on its centre. Only then is it moved to the cover centre plus the offset.
        matrix.postTranslate(-bitmapSize.width / 2f, -bitmapSize.height / 2f);
        if (meta.flipped) {
            matrix.postScale(-1f, 1f);
        }
        matrix.postRotate(meta.rotate);
        matrix.postScale(scale, scale);
        matrix.postTranslate(cover.centerX() + meta.relativeOffsetX * cover.width(),
                cover.centerY() + meta.relativeOffsetY * cover.height());
    }

    @Override
    public void moveBy(float dx, float dy) {
        RectF cover = getCoverRect();
        // Converts pixels to cover fractions; e.g. 10 px across a 200 px wide cover adds 0.05.
        meta.relativeOffsetX += dx / cover.width();
        meta.relativeOffsetY += dy / cover.height();
    }

    @Override
    public void zoomBy(float factor) {
        // Not limited here; applyNoBlankLimit raises it back to 1.
        meta.relativeZoom *= factor;
    }

    private RectF getCoverRect() {
        // Example: a view 400 wide, a frame 300 wide and a bleeding of 10 on each side give left
        // 40 and right 360.
        float left = (viewSize.getWidth() - frameSize.getWidth()) / 2f - bleeding.left;
        float top = (viewSize.getHeight() - frameSize.getHeight()) / 2f - bleeding.top;
        return new RectF(left, top,
                left + bleeding.left + frameSize.getWidth() + bleeding.right,
                top + bleeding.top + frameSize.getHeight() + bleeding.bottom);
    }

    /**
     * The bounding size of the rotated bitmap.
     */
    private SizeF getRotatedSize() {
        // A 400 x 300 bitmap turned 90 degrees gives 300 x 400; at 45 degrees both sides are about
        // 495.
        double radians = Math.toRadians(meta.rotate);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        return new SizeF((float) (bitmapSize.width * cos + bitmapSize.height * sin),
                (float) (bitmapSize.width * sin + bitmapSize.height * cos));
    }

    private float getScale(RectF cover) {
        SizeF rotated = getRotatedSize();
        // Taking the larger ratio makes both sides cover; e.g. a 640 x 320 bitmap over a 320 x 240
        // cover gives max(0.5, 0.75) = 0.75, times the zoom.
        return Math.max(cover.width() / rotated.getWidth(), cover.height() / rotated.getHeight()) * meta.relativeZoom;
    }
}

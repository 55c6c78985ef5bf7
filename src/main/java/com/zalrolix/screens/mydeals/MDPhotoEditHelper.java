/*
 * Declares the edit-state interface. Callers feed in the view, frame, bleeding and bitmap sizes,
 * then set or read the meta and ask for the display matrix. Gestures arrive through moveBy and
 * zoomBy, and applyNoBlankLimit pulls the meta back inside its bounds. MDImageMeta travels as a
 * Parcelable whose read order and write order must stay the same.
 */
package com.zalrolix.screens.mydeals;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;

/**
 * The crop, zoom, rotation and filter of one photo in its frame. Callers hand the state in and
 * out as an MDImageMeta relative to the frame, so it holds for any frame size.
 */
public abstract class MDPhotoEditHelper {

    public abstract void setViewSize(SizeF viewSize);

    public abstract void setFrameSize(SizeF frameSize);

    public abstract void setBleeding(RectF bleeding);

    public abstract void setSizeType(String sizeType);

    /**
     * Takes only the pixel size; the bitmap itself is never handed over.
     */
    public abstract void setBitmap(BitmapSize bitmapSize);

    public abstract void setRelativeMeta(MDImageMeta meta);

    public abstract MDImageMeta getRelativeMeta();

    /**
     * Supplies the photo whose faces doFaceDetect looks for.
     */
    public abstract void initFaceInfo(MDCart.MDCartItem item);

    public abstract void ResetMeta();

    public abstract void doFaceDetect();

    /**
     * Call after changing the meta to keep the frame covered.
     */
    public abstract void applyNoBlankLimit();

    /**
     * Fills matrix with the bitmap-to-view transform of the current meta.
     */
    public abstract void getDisplayMatrix(Matrix matrix);

    /**
     * Distances are in view pixels.
     */
    public abstract void moveBy(float dx, float dy);

    /**
     * Multiplies the current zoom by factor.
     */
    public abstract void zoomBy(float factor);

    /**
     * A bitmap's pixel size, fixed at construction.
     */
    public static class BitmapSize {
        public final int width;
        public final int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Offsets are fractions of the frame size from its centre, rotate is in degrees and a
     * relativeZoom of 1 is the smallest scale at which the photo covers the frame.
     */
    public static class MDImageMeta implements Parcelable {
        /**
         * The values the filter field takes.
         */
        public static final int FILTER_NONE = 0;
        public static final int FILTER_GRAY = 1;

        public int filter = FILTER_NONE;
        public boolean flipped;
        public float relativeOffsetX;
        public float relativeOffsetY;
        public float rotate;
        public float relativeZoom = 1;

        public MDImageMeta() {
        }

        /**
         * Reads in the order writeToParcel writes: an int, a byte, then four floats; changing one
         * side alone misreads the rest.
         */
        protected MDImageMeta(Parcel in) {
            filter = in.readInt();
            flipped = in.readByte() != 0;
            relativeOffsetX = in.readFloat();
            relativeOffsetY = in.readFloat();
            rotate = in.readFloat();
            relativeZoom = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(filter);
            // The flag travels as a byte holding 1 or 0.
            dest.writeByte((byte) (flipped ? 1 : 0));
            dest.writeFloat(relativeOffsetX);
            dest.writeFloat(relativeOffsetY);
            dest.writeFloat(rotate);
            dest.writeFloat(relativeZoom);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MDImageMeta> CREATOR = new Creator<MDImageMeta>() {
            @Override
            public MDImageMeta createFromParcel(Parcel in) {
                return new MDImageMeta(in);
            }

            @Override
            public MDImageMeta[] newArray(int size) {
                return new MDImageMeta[size];
            }
        };
    }
}

/*
 * Shows a photo that reacts to touch once addTouchSupport has built its two detectors. Every event
 * goes to the scale detector and then the gesture detector: taps are routed by whether they land
 * on the drawn image, and drags and pinches move or zoom the inherited maskHelper and reapply it.
 * The edited flag links those callbacks to onTouchEvent. When the finger lifts or the gesture is
 * cancelled, onTouchEvent clears the flag, applies the mask's no-blank limit in frame mode, and
 * tells the change listener once.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo in its slot. Once touch support is added, a tap on the photo goes to the image click
 * listener and a tap elsewhere to the view's click listener; with gestures enabled, dragging moves
 * and pinching zooms the photo, and the change listener hears of each finished edit.
 */
public class ImageTouchView extends CustomPhotoView {

    /**
     * Called once for each finished gesture that changed the photo, not for each move within it.
     */
    public interface ImageChangeListener {
        void onImageChanged(View view);
    }

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Off by default: until enableGesture(true), drags and pinches are still consumed but change
     * nothing.
     */
    private boolean gestureEnabled = false;
    /**
     * Set by any scroll or scale that changed the mask, and cleared on the next up or cancel, so
     * one gesture is reported only once.
     */
    private boolean edited = false;
    private View.OnClickListener imageOnClickListener;
    private ImageChangeListener imageChangeListener;

    public ImageTouchView(Context context) {
        super(context);
    }

    public void setImageOnClickListener(View.OnClickListener listener) {
        imageOnClickListener = listener;
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        imageChangeListener = listener;
    }

    public void enableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void addTouchSupport() {
        // A second call keeps the detectors already built, so their listeners are never created
        // twice.
        if (gestureDetector != null) {
            return;
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap goes to the image listener only when one is set and the tap is inside the
                // photo's drawn rect; any other tap, including one on the empty part of the view,
                // runs the view's own click handling.
                if (imageOnClickListener != null && isOnImage(e.getX(), e.getY())) {
                    imageOnClickListener.onClick(ImageTouchView.this);
                } else {
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (canEdit()) {
                    // GestureDetector gives the distance as previous minus current position, so it
                    // is negated: a finger moving 10 px right gives distanceX -10 and moves the
                    // mask by +10.
                    maskHelper.moveBy(-distanceX, -distanceY);
                    edited = true;
                    applyMaskHelper();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (canEdit()) {
                    // The factor is the span ratio since the previous scale event: fingers going
                    // from 200 to 220 px apart give 1.1.
                    maskHelper.zoomBy(detector.getScaleFactor());
                    edited = true;
                    applyMaskHelper();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without addTouchSupport both detectors are null, so the plain View handling is used.
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, scale first; their return values are ignored.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && edited) {
            edited = false;
            // Only frame mode is clamped after the gesture, and the clamp is applied before the
            // listener is told, so the listener sees the final state.
            if (photoViewMode == PhotoViewMode.FRAME_MODE) {
                maskHelper.applyNoBlankLimit();
                applyMaskHelper();
            }
            if (imageChangeListener != null) {
                imageChangeListener.onImageChanged(this);
            }
        }
        // Always consumes the event, so the moves and the up of the same gesture keep arriving
        // here.
        return true;
    }

    private boolean canEdit() {
        // maskHelper or the drawable may be missing before a photo is loaded; gestures then change
        // nothing and leave edited false.
        return gestureEnabled && maskHelper != null && getDrawable() != null;
    }

    private boolean isOnImage(float x, float y) {
        if (getDrawable() == null) {
            return false;
        }
        // The drawable's bounds are in its own space; mapping them through the image matrix gives
        // where the photo is drawn in view coordinates, the same space as the tap's x and y.
        RectF bounds = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(bounds);
        return bounds.contains(x, y);
    }
}

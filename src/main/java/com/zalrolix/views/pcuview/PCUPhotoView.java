/*
 * Shows one user photo as an editable layer of a card: an ImageTouchView at the bottom, then an
 * add-photo prompt, then a low-resolution warning, and later a loading overlay. init must run
 * first, because it stores the parameters, builds the children and starts the first forced load
 * through refreshPhoto. refreshPhoto either clears the image and shows the prompt, or loads a
 * bitmap through Universal Image Loader and wraps it in a fresh MDPhotoEditHelper built from the
 * cart item and saved meta. After a load, and after each edit in the touch view, the warning is
 * recomputed by comparing the photo's pixel size with the print size.
 */
package com.zalrolix.views.pcuview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDCart.MDCartItem;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.resources.R;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.MDPhotoEditHelperImpl;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import java.util.Locale;

/**
 * Helper class to deal with specific holiday card view.
 * Current set up: | v - Holiday card photo (FrameLayout)
 * <p>
 * | v - imageTouchView for the photo itself (ImageTouchView)
 * | v - Add a photo layout (LinearLayout)
 * | v - Warning layout (LinearLayout)
 */
public class PCUPhotoView extends FrameLayout {

    private static final String TAG = PCUPhotoView.class.getSimpleName();

    /**
     * Child views
     */
    protected ImageTouchView imageTouchView;
    protected LinearLayout addImageLayout;
    protected LinearLayout warningView;
    /**
     * Context stored by init and used to inflate layouts and build the dialog, so showProgress and
     * the warning dialog need init to have run.
     */
    protected Context context;

    /**
     * Images are decoded exactly to the target size in ARGB_8888, with EXIF orientation applied,
     * and the view is reset before each load.
     */
    protected final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    /**
     * Options that refreshPhoto passes to each forced load; they cache both in memory and on disk.
     */
    protected final DisplayImageOptions cachedDisplayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    /**
     * Same decoding as the options above, but nothing is written to the disk cache.
     */
    protected final DisplayImageOptions uncachedDiskDisplayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    /**
     * Data for this class
     */
    protected PCUView.ViewParams photoData;
    /**
     * Only the canvas width and height are read: they bound the visible photo area and give the
     * default source rect.
     */
    protected PCUView.ViewParams canvasData;

    /**
     * When false, dispatchTouchEvent returns false, so neither the touch view nor the warning icon
     * receives touches.
     */
    protected boolean touchEnabled = true;
    protected boolean editable = true;
    protected PhotoLoadingListener photoListener;
    protected PhotoChangedListener photoChangedListener;
    /**
     * Created on the first showProgress call and then reused.
     */
    protected FrameLayout loadingView;

    /**
     * photoAdded decides whether the add-photo prompt may show, and showBorder decides whether the
     * warning may show.
     */
    protected PCUView.ViewOptions viewConfig;

    public LinearLayout getWarningView() {
        return warningView;
    }

    public void setPhotoChangedListener(PhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }

    /**
     * None of the constructors builds children or sets data; init must be called before any other
     * method here.
     */
    public PCUPhotoView(Context context) {
        super(context);
    }

    public PCUPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCUPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Init UI components
     */
    public void init(Context context, PCUView.ViewParams photoData, PCUView.ViewParams canvasData, PCUView.ViewOptions viewConfig, PhotoLoadingListener photoListener) {
        // Calling init a second time adds a second set of children, because each call creates new
        // views and calls addView again.
        this.context = context;
        this.photoData = photoData;
        this.canvasData = canvasData;
        this.viewConfig = viewConfig;
        this.photoListener = photoListener;

        Rect canvasRect = new Rect(0, 0, canvasData.width, canvasData.height);
        // The photo rect is in canvas coordinates. For example, leftMargin -50 and width 400 give
        // -50..350; intersected with a 300-wide canvas this becomes 0..300. Rect.intersect leaves
        // the rect unchanged when there is no overlap, so a photo lying fully outside the canvas
        // keeps its full size here.
        Rect photoRect = new Rect(photoData.leftMargin, photoData.topMargin, photoData.width + photoData.leftMargin, photoData.height + photoData.topMargin);
        // get photo area inside canvas.
        photoRect.intersect(canvasRect);

        // Set dimension
        this.setLayoutParams(new FrameLayout.LayoutParams(photoData.width, photoData.height));

        // holidaycard_photo image View
        imageTouchView = new ImageTouchView(context);
        // The touch view fills the whole frame, including any part outside the canvas.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageTouchView.enableSkewMode(true);

        // An empty clipRect falls back to the whole canvas as the source rect.
        if (!photoData.clipRect.isEmpty()) {
            imageTouchView.setSrcRect(photoData.clipRect);
        } else {
            imageTouchView.setSrcRect(new RectF(0, 0, canvasData.width, canvasData.height));
        }
        imageTouchView.setDstMargins(photoData.corners);

        // The change listener is set before any bitmap arrives, so each later edit goes through
        // onImageChanged.
        initPhotoViewListener();

        // Add image view
        addImageLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_holidaycard_addimage, null);
        // The prompt fills the frame unless the visible rect is non-empty; in that case it is
        // moved and sized to cover only the part inside the canvas.
        FrameLayout.LayoutParams addImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (!photoRect.isEmpty()) {
            // A negative margin means the photo starts before the canvas edge, so the child is
            // pushed in by the same amount. A topMargin of -40 gives a child topMargin of 40,
            // which lines it up with the canvas top.
            addImageParams.topMargin = photoData.topMargin < 0 ? -photoData.topMargin : 0;
            addImageParams.leftMargin = photoData.leftMargin < 0 ? -photoData.leftMargin : 0;
            addImageParams.width = photoRect.width();
            addImageParams.height = photoRect.height();
        }

        ImageView addImg = addImageLayout.findViewById(R.id.add_image);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The params object is attached first and sized afterwards; the view keeps the same
        // object, so the sizes below take effect at layout.
        addImg.setLayoutParams(imgParams);
        // A positive addImageSize is taken as the icon side in pixels.
        if (photoData.addImageSize > 0) {
            imgParams.width = photoData.addImageSize;
            imgParams.height = photoData.addImageSize;
        } else {
            // With no explicit size, the icon side is a third of the shorter visible side: 300x450
            // gives 100. An empty rect gives 0.
            imgParams.height = imgParams.width = (int) (Math.min(photoRect.width(), photoRect.height()) / 3f);
            // This bottom margin is a third of 8dp.
            imgParams.bottomMargin = (int) (ScreenUtils.dipToPixels(getContext(), 8)/3f);
        }

        TextView txt = addImageLayout.findViewById(R.id.add_image_txt);
        if (!TextUtils.isEmpty(photoData.text)) {
            txt.setText(photoData.text);
        }
        // Integer.MIN_VALUE marks an unset color, here and in applyBackground.
        if (photoData.addImageTextColor != Integer.MIN_VALUE) {
            txt.setTextColor(photoData.addImageTextColor);
        }

        //Upsell warning view
        warningView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_upsell_warning, null);
        // The warning stays hidden until showWarning turns it on, which also needs
        // viewConfig.showBorder.
        warningView.setVisibility(View.GONE);
        FrameLayout.LayoutParams warningViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!photoRect.isEmpty()) {
            warningViewParams.topMargin = photoData.topMargin < 0 ? -photoData.topMargin : 0;
            warningViewParams.leftMargin = photoData.leftMargin < 0 ? -photoData.leftMargin : 0;
            warningViewParams.width = photoRect.width();
            warningViewParams.height = photoRect.height();
        }
        // Tapping the warning icon opens the low-resolution dialog.
        warningView.findViewById(R.id.warning_view_image).setOnClickListener(this::showLowResolutionDialog);
        ImageView warningImage = warningView.findViewById(R.id.warning_view_image);
        LinearLayout.LayoutParams warningImgParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        warningImage.setLayoutParams(warningImgParam);
        if (photoData.warningImageSize > 0) {
            warningImgParam.width = photoData.warningImageSize;
            warningImgParam.height = photoData.warningImageSize;
        } else {
            // Same default as the add-photo icon: a third of the shorter visible side, without the
            // bottom margin.
            warningImgParam.height = warningImgParam.width = (int) (Math.min(photoRect.width(), photoRect.height()) / 3f);
        }

        // add views
        this.addView(imageTouchView, layoutParams);   // Image View is added first.
        // Order of addView sets drawing order: photo, then prompt, then warning on top. The
        // loading view is added later and brought to the front when shown.
        this.addView(addImageLayout, addImageParams);
        this.addView(warningView, warningViewParams);

        // Besides painting the background, this starts the first forced load of the photo.
        applyBackground();
    }

    /**
     * The button color is set after show() because AlertDialog.getButton returns a button only
     * once the dialog has been shown.
     */
    private void showLowResolutionDialog(View view) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO);
        builder.setMessage(R.string.low_resolution_message)
                .setPositiveButton(R.string.TXT_OK, (dialog, id) -> dismissDialog(dialog, id));

        // Create the AlertDialog object
        AlertDialog dialog = builder.create();

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Any exception from dismiss is printed and not thrown on.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageTouchView getImageTouchView() {
        return imageTouchView;
    }

    /**
     * The color resource is the default, and photoData.backgroundColor replaces it when set. A
     * finished load later sets the background to white or transparent.
     */
    private void applyBackground() {
        this.setBackgroundResource(R.color.puc_view_background_color);
        if (photoData.backgroundColor != Integer.MIN_VALUE) {
            this.setBackgroundColor(photoData.backgroundColor);
        }

        refreshPhoto(photoData, true, photoListener);
    }

    /**
     * updateViewLayout throws when v is not a child of this frame. The fallback removes v from
     * whatever parent it has and adds it here with the new params. A failure in the fallback is
     * ignored.
     */
    protected void updateViewLayoutParams(View v, ViewGroup.LayoutParams params) {
        try {
            this.updateViewLayout(v, params);
        } catch (Exception e) {
            try {
                ViewParent parent = v.getParent();
                if (parent != null) {
                    ViewGroup vg = (ViewGroup) parent;
                    vg.removeView(v);
                }
                this.addView(v, params);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Frame size plus margins. resetImageTouchView reads only the width and height.
     */
    protected FrameLayout.LayoutParams getPhotoLayoutParams() {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(photoData.width, photoData.height);
        frameLayoutParams.leftMargin = photoData.leftMargin;
        frameLayoutParams.topMargin = photoData.topMargin;
        return frameLayoutParams;
    }

    /**
     * Puts the bitmap in the touch view and builds a new edit helper sized to the frame with zero
     * bleed and a size type such as "600x400". Without a cart item for localPath or without saved
     * meta, it resets the meta, detects faces and applies the no-blank limit. Otherwise it
     * restores the saved relative meta and then applies the limit.
     */
    protected void resetImageTouchView(Bitmap bitmap) {
        imageTouchView.setImageBitmap(bitmap);

        FrameLayout.LayoutParams glp = getPhotoLayoutParams();
        MDPhotoEditHelper photoEditHelper = new MDPhotoEditHelperImpl();
        photoEditHelper.setViewSize(new SizeF(glp.width, glp.height));
        photoEditHelper.setBleeding(new RectF(0, 0, 0, 0));
        photoEditHelper.setFrameSize(new SizeF(glp.width, glp.height));
        String sizeType = String.format(Locale.getDefault(), "%dx%d", glp.width, glp.height);
        photoEditHelper.setSizeType(sizeType);
        photoEditHelper.setBitmap(new MDPhotoEditHelper.BitmapSize(bitmap.getWidth(), bitmap.getHeight()));
        // The cart is keyed by the photo's localPath; the lookup can return null.
        MDCartItem item = MDCart.getInstance().getItemByItemID(photoData.localPath);
        photoEditHelper.initFaceInfo(item);
        if (item == null || photoData.imageMeta == null) {
            photoEditHelper.ResetMeta();
            photoEditHelper.doFaceDetect();
            photoEditHelper.applyNoBlankLimit();
        } else {
            photoEditHelper.setRelativeMeta(photoData.imageMeta);
            photoEditHelper.applyNoBlankLimit();
        }

        // The helper is handed over only after its meta is settled, so the first transform drawn
        // already reflects it.
        imageTouchView.setInitialMaskHelper_AlwaysApplyFilter(photoEditHelper);
    }

    /**
     * Reapplies saved meta to the helper already in the touch view, without reloading the bitmap.
     * If no bitmap has been loaded yet there is no helper, so it logs and returns. The meta is
     * applied only when both the cart item and imageMeta exist; otherwise the current transform is
     * kept. Unlike resetImageTouchView, it runs no face detection.
     */
    protected void resetImageTouchViewEditHelper() {
        MDPhotoEditHelper photoEditHelper = imageTouchView.getMaskHelper();
        if (photoEditHelper == null) {
            LogUtils.e(TAG, "resetImageTouchViewEditHelper--->photoEditHelper==null!");
            return;
        }
        MDCartItem item = MDCart.getInstance().getItemByItemID(photoData.localPath);
        photoEditHelper.initFaceInfo(item);
        if (item != null && photoData.imageMeta != null) {
            photoEditHelper.setRelativeMeta(photoData.imageMeta);
        }

        imageTouchView.setInitialMaskHelper_AlwaysApplyFilter(photoEditHelper);
    }

    /**
     * Returning false stops the event at this frame, so no child gets it and the frame does not
     * claim the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;

        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Does nothing before init. When showBorder is false the warning is hidden whatever show says.
     */
    public void showWarning(boolean show) {
        if (warningView == null) {
            return;
        }
        if (viewConfig.showBorder) {
            warningView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            warningView.setVisibility(View.GONE);
        }
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    private void setPhotoData(PCUView.ViewParams photoData) {
        this.photoData = photoData;
    }

    /// Public method to refresh user photo imageview.
    public void refreshPhoto(PCUView.ViewParams photoData, boolean forceLoadImage, final PhotoLoadingListener listener) {
        // First, update values into current object.
        setPhotoData(photoData);
        // MATRIX scale type lets the touch view's matrix alone decide how the bitmap is placed.
        imageTouchView.setScaleType(ImageView.ScaleType.MATRIX);

        // Set image or adding image view visible/gone
        if (TextUtils.isEmpty(photoData.uri)) {
            // Show "add photo instructions" only when both photoAdded and visible are set.
            addImageLayout.setVisibility(viewConfig.photoAdded && photoData.visible ? View.VISIBLE : View.GONE);

            // With no uri the image is cleared and complete is reported at once, without a started
            // callback.
            imageTouchView.setImageDrawable(null);
            if (listener != null) {
                listener.onPhotoLoadingComplete(this);
            }

        } else {
            // hide  "add photo instructions":
            addImageLayout.setVisibility(View.GONE);
            // The touch view is shown explicitly whenever there is a uri.
            imageTouchView.setVisibility(View.VISIBLE);

            // Decide to reload image, or re-crop current loaded bitmap.
            if (forceLoadImage) {
                String photoPath = photoData.uri;
                // A positive decodeWidth or decodeHeight replaces the frame width or height as the
                // decode size. At 0 or below, the frame size is used.
                int width = photoData.decodeWidth > 0 ? photoData.decodeWidth : photoData.width;
                int height = photoData.decodeHeight > 0 ? photoData.decodeHeight : photoData.height;
                // Loading is asynchronous. The callbacks read the photoData field, not this
                // parameter, so they see whatever the latest refreshPhoto stored when the load
                // ends.
                doLoadImage(photoPath, new ImageSize(width, height), cachedDisplayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // A flipped photo gets a transparent background and others get white; this
                        // replaces the color set by applyBackground.
                        setBackgroundResource(PCUPhotoView.this.photoData.flipped ? android.R.color.transparent : android.R.color.white);
                        // Images that ScreenUtils.isPNG accepts are shown in NORMAL_MODE and the
                        // rest in FRAME_MODE.
                        imageTouchView.setCustomPhotoViewMode(ScreenUtils.isPNG(imageUri) ? CustomPhotoView.PhotoViewMode.NORMAL_MODE : CustomPhotoView.PhotoViewMode.FRAME_MODE);
                        // The helper is rebuilt before the listeners run, so getMaskHelper below
                        // returns the new helper.
                        resetImageTouchView(loadedImage);
                        showProgress(false);

                        if (listener != null) {
                            listener.onPhotoLoadingComplete(PCUPhotoView.this);
                        }

                        if (photoChangedListener != null) {
                            photoChangedListener.imageChanged(PCUPhotoView.this, imageTouchView.getMaskHelper());
                        }

                        try {
                            MDPhotoEditHelper.MDImageMeta currentMeta = PCUPhotoView.this.photoData.imageMeta;
                            // The pivot's x and y form the "WxH" size type that
                            // getWarningMessagePhoto parses. Any exception here hides the warning.
                            String photoSizeType = PCUPhotoView.this.photoData.pivot.x + "x" + PCUPhotoView.this.photoData.pivot.y;
                            boolean warning = getWarningMessagePhoto(photoSizeType, MDCart.getInstance().getItemByItemID(PCUPhotoView.this.photoData.localPath), currentMeta);
                            showWarning(warning);
                        } catch (Exception e) {
                            showWarning(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A failed load only hides the progress; the image, the prompt and the
                        // warning stay as they were.
                        showProgress(false);
                        if (listener != null) {
                            listener.onPhotoLoadingFailed(PCUPhotoView.this);
                        }

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        showProgress(true);
                        if (listener != null) {
                            listener.onPhotoLoadingStarted(PCUPhotoView.this);
                        }
                    }
                });
            } else {
                // Only update meta info into photoEditHelper, won't reload or re-crop photo.
                resetImageTouchViewEditHelper();
            }
        }
    }


    /**
     * An empty path logs and returns without calling any callback, so the caller's listener hears
     * nothing. NonViewAware with CROP decodes to the given size without binding to a view, so the
     * bitmap arrives only through the listener.
     */
    protected void doLoadImage(String filePath, ImageSize size, DisplayImageOptions options, ImageLoadingListener loadListener) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e(TAG, "doLoadImage--->uri==null!");
            return;
        }

        NonViewAware imageAware = new NonViewAware(size, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(filePath, imageAware, options, loadListener);
    }

    /**
     * The first call inflates the overlay and adds it centered at the frame size. Later calls
     * re-apply the size through updateViewLayoutParams, so a changed photoData size is picked up.
     * bringToFront places it above the warning.
     */
    public void showProgress(boolean bShow) {
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(photoData.width, photoData.height);
        vParams.gravity = Gravity.CENTER;
        if (loadingView == null) {
            loadingView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_holidaycard_loading, null);
            this.addView(loadingView, vParams);

        } else {
            updateViewLayoutParams(loadingView, vParams);
        }

        if (loadingView != null) {
            loadingView.setVisibility(bShow ? View.VISIBLE : View.GONE);
            if (bShow) {
                loadingView.bringToFront();
            }
        }
    }

    /**
     * Returns true when the original photo has too few pixels for the print size. It returns false
     * for Dropbox photos, local HEIC or HEIF uris, an empty size type and non-positive dimensions.
     * Any exception also gives false, including the one from a null cart item.
     */
    protected boolean getWarningMessagePhoto(String photoSizeType, MDCartItem mdCartItem, MDPhotoEditHelper.MDImageMeta selectedMeta) {
        try {
            if (mdCartItem.getSelectedPhoto().source == Source.Dropbox) {
                return false; // no warning for Dropbox photo
            }
            if (mdCartItem.getSelectedPhoto().source == Source.Local && !TextUtils.isEmpty(mdCartItem.getUri())) {
                String lowerCase = mdCartItem.getUri().toLowerCase();
                if (lowerCase.endsWith("heic") || lowerCase.endsWith("heif")) {
                    return false; // no warning for HEIC file
                }
            }
            if (photoSizeType.isEmpty()) {
                return false;
            }
            boolean needCheckHeight = false;
            float scaleRecommended = 1;
            // The given meta wins; otherwise the item's preferred edit info for this size type is
            // used. A rotation more than 0.01 away from 0 switches to the height check, and
            // relativeZoom scales the need.
            MDPhotoEditHelper.MDImageMeta meta = (selectedMeta != null) ? selectedMeta : mdCartItem.getPreferedEditInfo(photoSizeType);
            if (meta != null) {
                needCheckHeight = !(Math.abs(meta.rotate - 0) < 0.01f);
                scaleRecommended = meta.relativeZoom;
            }
            int originalWidth = mdCartItem.getImageWidth();
            int originalHeight = mdCartItem.getImageHeight();
            if (originalWidth == 0 || originalHeight == 0 || originalWidth < 1 || originalHeight < 1) {
                return false; // no warning for the photos dimensions with 0 width or height
            }
            int originalWidthShort = Math.min(originalWidth, originalHeight);
            int originalHeightLong = Math.max(originalWidth, originalHeight);
            String finalCardSize = photoSizeType;
            // Text up to the first "_" is dropped, so "A_5x7" becomes "5x7".
            if (photoSizeType.contains("_")) {
                finalCardSize = photoSizeType.substring(photoSizeType.indexOf("_") + 1);
            }
            // The size is split at the first "x". Without an "x", substring throws and the catch
            // returns false; a non-numeric part fails in parseDouble the same way.
            String widthStr = finalCardSize.substring(0, finalCardSize.indexOf("x"));
            String heightStr = finalCardSize.substring(finalCardSize.indexOf("x") + 1, finalCardSize.length());
            // Needed pixels are print size × pixelsPerUnit × scale. For example, 5x7 with
            // pixelsPerUnit 300 and scale 1 needs 1500 x 2100.
            int fullWidthNeeded = (int) (Double.parseDouble(widthStr) * this.photoData.pixelsPerUnit * scaleRecommended);
            int fullHeightNeeded = (int) (Double.parseDouble(heightStr) * this.photoData.pixelsPerUnit * scaleRecommended);
            // A square photo at a scale within 0.01 of 1 compares only its side with the width
            // need. A 1200px side against 1500 warns.
            if (mdCartItem.getImageWidth() == mdCartItem.getImageHeight() && Math.abs((double) scaleRecommended - 1.0) < 0.01) {
                return originalWidthShort < fullWidthNeeded;
            }
            // A rotated photo compares its short side with the height need: 2000x3000 against
            // 1500x2100 gives 2000 < 2100, which warns. Unrotated, the short side is checked
            // against the width and the long side against the height: 2000 >= 1500 and 3000 >=
            // 2100, so no warning.
            return needCheckHeight ? originalWidthShort < fullHeightNeeded : originalWidthShort < fullWidthNeeded || originalHeightLong < fullHeightNeeded;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called after each successful forced load when set, and after touch edits only when a cart
     * item exists for localPath.
     */
    public interface PhotoChangedListener {
        public void imageChanged(PCUPhotoView photoView, MDPhotoEditHelper mdPhotoEditHelper);
    }

    /**
     * Started and failed come only from real loads. Complete also fires at once when the uri is
     * empty.
     */
    public interface PhotoLoadingListener {
        public void onPhotoLoadingStarted(PCUPhotoView photoView);

        public void onPhotoLoadingFailed(PCUPhotoView photoView);

        public void onPhotoLoadingComplete(PCUPhotoView photoView);
    }

    public void initPhotoViewListener() {
        // The lambda parameter shadows the field of the same name; onImageChanged reads the field.
        imageTouchView.setImageChangeListener(imageTouchView -> onImageChanged(imageTouchView));
    }

    /**
     * Runs on each touch edit. Unlike the load path, it checks the warning against the helper's
     * live relative meta, not the saved imageMeta. Nothing happens while no helper exists.
     */
    private void onImageChanged(View photoView) {
        MDPhotoEditHelper mdPhotoEditHelper = imageTouchView.getMaskHelper();
        if (mdPhotoEditHelper != null) {
            MDPhotoEditHelper.MDImageMeta currentMeta = photoData.imageMeta;
            MDCartItem item = MDCart.getInstance().getItemByItemID(photoData.localPath);
            mdPhotoEditHelper.initFaceInfo(item);
            if (photoChangedListener != null && item != null) {
                photoChangedListener.imageChanged(PCUPhotoView.this, mdPhotoEditHelper);
            }
            try {
                String photoSizeType = photoData.pivot.x + "x" + photoData.pivot.y;
                boolean warning = getWarningMessagePhoto(photoSizeType, item, mdPhotoEditHelper.getRelativeMeta());
                showWarning(warning);
            } catch (NumberFormatException numberFormatException) {
                showWarning(false);
                numberFormatException.printStackTrace();
            }
        }

    }
}

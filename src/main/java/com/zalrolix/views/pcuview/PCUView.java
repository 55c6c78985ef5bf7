/*
 * Builds and drives a layered, warped preview of a card made of photos, images and one caption,
 * all placed from a map of ViewParams keyed by names such as "overlay", "overlay_layout",
 * "mask_layer", "sample", "background", "foreground" and the photo keys. init creates a loading
 * view, a content stack of five DistortFrameLayout layers and a top image, then calls
 * internalRefresh. internalRefresh loads the overlay image first and only in its callback loads
 * the mask, background, foreground and photos and sets up the caption. The caption comes from the
 * DynamicItem and layout stored by setItem, and is fitted, coloured and animated by the later
 * methods. Loading progress, clicks and photo edits are reported through Listener, and touch
 * reaches children only after enableTouch(true).
 */
package com.zalrolix.views.pcuview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.ImageCacheManager;
import com.zalrolix.fplib.tools.ViewUtils;
import com.zalrolix.resources.R;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.BackgroundConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.mask.MaskCaptionInfo;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.TextTouchView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PCUView extends FrameLayout {
    /**
     * Tag for the log line written when doLoadImage is given an empty uri.
     */
    private static final String LOG_TAG = PCUView.class.getSimpleName();

    /**
     * May be null; each call site checks it before use.
     */
    protected Listener listener;

    /**
     * Set by init. The constructors leave it null, so init must run before any refresh.
     */
    protected Context context;

    /**
     * Added last in init, so it draws above everything else and shows the "overlay" bitmap at full
     * size.
     */
    protected ImageView mainImageView;

    /**
     * Holds the five layers and is sized and placed by the "overlay_layout" params. It stays
     * hidden while the mask loads or while no photo has been added.
     */
    protected FrameLayout contentLayout;
    /**
     * Holds one PCUPhotoView per photo key, added in photoKeys order, so later keys draw above
     * earlier ones.
     */
    protected DistortFrameLayout photoLayer;
    protected DistortFrameLayout captionLayer;
    protected DistortFrameLayout overlayLayer;

    /**
     * Added first to contentLayout, so it draws under the photos.
     */
    protected DistortFrameLayout backgroundLayer;        // 背景图
    protected DistortFrameLayout foregroundLayer;
    /**
     * Shows the mask bitmap, which is loaded from the "mask_layer" or the "sample" entry.
     */
    protected ImageView overlayImageView;
    protected ImageView backgroundImageView;
    protected ImageView foregroundImageView;

    /**
     * Added first in init, so the content and main image cover it once they are visible.
     */
    protected FrameLayout loadingView;

    /**
     * Created only in setupCaption. Until then it is null, and setCaptionColor(String),
     * setCaptionFont and refreshCaption dereference it without a check.
     */
    protected TextTouchView captionView;
    /**
     * Outline of the caption's max area. It is created only when the view is touchable and is
     * flashed during caption gestures.
     */
    protected LinearLayout captionBorder;
    protected FrameLayout captionContainer;

    /**
     * Either the item's default caption itself or a copy of it, depending on copyCaption at bind
     * time. A copy keeps edits off the item.
     */
    public DynamicCaption caption;
    public CaptionSlot captionSlot;
    /**
     * Read from the "sample" params in setupCaption. The caption's max area and view rect are
     * computed in this sample coordinate space.
     */
    public int sampleWidth;
    public int sampleHeight;

    /**
     * Created once and reused, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable hideCaptionRunnable;
    private Vibrator vibrator;

    /**
     * Options for the mask load: exact scaling to the requested size, ARGB_8888, cached in memory
     * and on disk. The next two sets differ only in using no scaling, or in skipping the disk
     * cache.
     */
    protected final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer()).build();
    protected final DisplayImageOptions noScaleImageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer()).build();

    protected final DisplayImageOptions memoryOnlyImageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer()).build();

    /**
     * init replaces this map with the caller's map by reference. refreshForeground and
     * mapViewParamsMapData therefore write into the caller's map.
     */
    protected HashMap<String, ViewParams> viewParamsMap = new HashMap<>();
    /**
     * init puts a null entry for each photo key. internalRefresh creates the views lazily and
     * keeps them across refreshes.
     */
    protected HashMap<String, PCUPhotoView> photoViews = new HashMap<>();
    protected HashMap<String, PCUTextView> captionViews = new HashMap<>();

    /**
     * Order matters: it sets the stacking order in photoLayer, and the view at the last index is
     * the one that reports onLoadingComplete.
     */
    protected ArrayList<String> photoKeys = new ArrayList<>();
    protected ArrayList<String> captionKeys = new ArrayList<>();

    protected ViewOptions viewOptions = new ViewOptions();

    /**
     * When false, dispatchTouchEvent returns false, so neither this view nor any child sees
     * touches.
     */
    protected boolean touchEnabled = false;
    protected boolean editable = false;
    /**
     * Copied from viewOptions at each setupCaption. It decides whether the caption gets gesture
     * support and a border.
     */
    protected boolean touchable = false;
    /**
     * Copied from viewOptions at each setupCaption. bindCaption reads it to choose between copying
     * the caption and sharing it.
     */
    @Deprecated
    public boolean copyCaption = false;

    /**
     * These three are set only by setItem. setupCaption and refreshCaptionColor return early while
     * layout is null.
     */
    private DynamicItem item;
    private DynamicTemplate template;
    private LayoutConfig layout;

    /**
     * Returns the live map, so callers see the views internalRefresh creates and can modify the
     * map.
     */
    public HashMap<String, PCUPhotoView> getPhotoViewMap() {
        return photoViews;
    }

    /**
     * None of the constructors build the hierarchy; init must be called afterwards.
     */
    public PCUView(Context context) {
        super(context);
    }

    public PCUView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCUView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Requires the "overlay_layout" and "mask_layer" entries here, and "overlay" and "sample" in
     * internalRefresh. Any call that rebuilds adds a second set of children, because nothing is
     * removed first.
     */
    public void init(Context context, HashMap<String, ViewParams> viewParamsMap, ArrayList<String> photoKeys, ArrayList<String> captionKeys,
                     ViewOptions viewOptions, Listener listener) {
        this.context = context;
        this.viewParamsMap = viewParamsMap;
        this.photoKeys = photoKeys;
        this.captionKeys = captionKeys;
        this.listener = listener;
        this.viewOptions = viewOptions;

        ViewParams viewParams;

        // Fills its parent. Callers therefore position the card through "overlay_layout" and the
        // other entries, not through this view's own size.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mainImageView = new ImageView(this.context);
        LayoutParams mainImageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with a null root, so the XML root's layout params are dropped and the ones
        // built here are used at addView.
        loadingView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_holidaycard_loading, null);
        LayoutParams loadingViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingViewLayoutParams.gravity = Gravity.CENTER;

        contentLayout = new FrameLayout(this.context);
        LayoutParams contentLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The content stack defaults to match parent. When "overlay_layout" is present, its size
        // and offsets replace that default.
        viewParams = getViewParams("overlay_layout");
        if(viewParams != null) {
            contentLayoutLayoutParams.topMargin = viewParams.topMargin;
            contentLayoutLayoutParams.leftMargin = viewParams.leftMargin;
            contentLayoutLayoutParams.width = viewParams.width;
            contentLayoutLayoutParams.height = viewParams.height;
        }

        // Every layer gets the same corner array and the same source rect sized by "mask_layer",
        // so all five warp identically and stay aligned.
        overlayLayer = new DistortFrameLayout(context);
        LayoutParams overlayLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayer.setBackgroundResource(R.color.transparent);
        overlayLayer.enableDistortFeature(getViewParams("overlay_layout").corners, new RectF(0.0f, 0.0f, getViewParams("mask_layer").width, getViewParams("mask_layer").height));
        overlayImageView = new ImageView(context);
        LayoutParams overlayImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayer.addView(overlayImageView, overlayImageViewParams);

        backgroundLayer = new DistortFrameLayout(context);
        LayoutParams backgroundLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayer.setBackgroundResource(R.color.transparent);
        backgroundLayer.enableDistortFeature(getViewParams("overlay_layout").corners, new RectF(0.0f, 0.0f, getViewParams("mask_layer").width, getViewParams("mask_layer").height));
        backgroundImageView = new ImageView(context);
        LayoutParams backgroundImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayer.addView(backgroundImageView, backgroundImageViewParams);

        foregroundLayer = new DistortFrameLayout(context);
        LayoutParams foregroundLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        foregroundLayer.setBackgroundResource(R.color.transparent);
        foregroundLayer.enableDistortFeature(getViewParams("overlay_layout").corners, new RectF(0.0f, 0.0f, getViewParams("mask_layer").width, getViewParams("mask_layer").height));
        foregroundImageView = new ImageView(context);
        LayoutParams foregroundImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        foregroundLayer.addView(foregroundImageView, foregroundImageViewParams);

        photoLayer = new DistortFrameLayout(context);
        LayoutParams photoLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        photoLayer.setBackgroundResource(R.color.transparent);
        photoLayer.enableDistortFeature(getViewParams("overlay_layout").corners, new RectF(0.0f, 0.0f, getViewParams("mask_layer").width, getViewParams("mask_layer").height));

        captionLayer = new DistortFrameLayout(context);
        LayoutParams captionLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        captionLayer.setBackgroundResource(R.color.transparent);
        captionLayer.enableDistortFeature(getViewParams("overlay_layout").corners, new RectF(0.0f, 0.0f, getViewParams("mask_layer").width, getViewParams("mask_layer").height));

        // Insertion order is draw order: background, photos, foreground, caption, and the overlay
        // on top.
        contentLayout.addView(backgroundLayer, backgroundLayerParams);
        contentLayout.addView(photoLayer, photoLayerParams);
        contentLayout.addView(foregroundLayer, foregroundLayerParams);
        contentLayout.addView(captionLayer, captionLayerParams);
        contentLayout.addView(overlayLayer, overlayLayerParams);

        // The loading view is at the bottom, then the content stack, then the main image.
        addView(loadingView, loadingViewLayoutParams);
        addView(contentLayout, contentLayoutLayoutParams);
        addView(mainImageView, mainImageViewLayoutParams);

        // Resets to null placeholders so the next internalRefresh builds fresh PCUPhotoViews. It
        // also drops views whose keys are no longer listed.
        photoViews.clear();
        for (String key : photoKeys) {
            photoViews.put(key, null);
        }

        captionViews.clear();
        for (String key : captionKeys) {
            captionViews.put(key, null);
        }

        // Starts the asynchronous load chain, so the view fills in after init returns.
        internalRefresh();
    }

    /**
     * Returns null for an unknown key. Several callers dereference the result directly.
     */
    protected ViewParams getViewParams(String key) {
        return this.viewParamsMap.get(key);
    }

    /**
     * The uri tag set on the image view is replaced by uri plus tagSuffix in the two-argument
     * overload, because the same view receives the layout.
     */
    protected void setViewParams(ImageView imageView, ViewParams viewParams, Bitmap bitmap){
        imageView.setTag(viewParams.uri);
        imageView.setImageBitmap(bitmap);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setViewParams(imageView, viewParams);
    }

    /**
     * The bitmap goes into the inner image view, while size, margins and the suffixed tag go to
     * the container layer.
     */
    protected void setViewParams(View view, ImageView imageView, ViewParams viewParams, Bitmap bitmap){
        imageView.setTag(viewParams.uri);
        imageView.setImageBitmap(bitmap);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setViewParams(view, viewParams);
    }

    /**
     * The tag is uri plus tagSuffix, and a null tagSuffix appends the text "null" per Java string
     * concatenation. The view's existing layout params are changed in place (a view without any
     * gets new ones) and set on the view.
     */
    protected void setViewParams(View view, ViewParams viewParams) {
        view.setTag(viewParams.uri + viewParams.tagSuffix);

        // Only FrameLayout.LayoutParams or null is accepted. Any other params type throws
        // ClassCastException at this cast.
        LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new LayoutParams(viewParams.width, viewParams.height);
        }
        layoutParams.width = viewParams.width;
        layoutParams.height = viewParams.height;
        layoutParams.leftMargin = viewParams.leftMargin;
        layoutParams.topMargin = viewParams.topMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Flow: notify start, show progress, hide content, load the overlay, then in its callback
     * choose the mask, load the mask, background and foreground, place the photo and caption
     * layers, build the photo views and set up the caption.
     */
    protected void internalRefresh() {
        if (listener != null) {
            listener.onLoadingStarted(this);
        }

        showProgress(true);
        ViewParams overlayParams = getViewParams("overlay");
        contentLayout.setVisibility(View.INVISIBLE);

        // The overlay pivot is used as the decode size, here and for the background and
        // foreground. All later steps are nested in this callback, so nothing else loads until the
        // overlay arrives.
        ImageCacheManager.getInstance().loadImage(overlayParams.uri, new ImageSize(overlayParams.pivot.x, overlayParams.pivot.y), (imageUri, view, bitmap) -> {
            setViewParams(mainImageView, overlayParams, bitmap);
            boolean isPhotoAdded = isPhotoAdded();
            // Before any photo is added, the "sample" image serves as the mask and the content
            // stays hidden. With a photo, or in sample-only mode, "mask_layer" is used and the
            // content shows.
            String maskType = (isPhotoAdded || viewOptions.showSampleOnly) ? "mask_layer" : "sample";

            if(!isPhotoAdded && !viewOptions.showSampleOnly){
                contentLayout.setVisibility(View.INVISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }

            final ViewParams maskParams = getViewParams(maskType);

            // The progress view is hidden on completion, on failure, or at once when there is no
            // mask uri. Without a mask, the content is shown immediately.
            if(maskParams != null && !TextUtils.isEmpty(maskParams.uri)) {
                doLoadImage(maskParams.uri, new ImageSize(maskParams.width, maskParams.height), imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Hides the content again for the duration of the mask download, undoing
                        // the visibility set just above.
                        contentLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        // A failed mask still reveals the content and ends the progress, so the
                        // view does not stay blank.
                        if(listener != null){
                            listener.onLoadingFailed(PCUView.this);
                        }

                        showProgress(false);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        showProgress(false);
                        setViewParams(overlayLayer, overlayImageView, maskParams, bitmap);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                showProgress(false);
                contentLayout.setVisibility(View.VISIBLE);
            }

            final ViewParams backgroundParams = getViewParams("background");
            if (backgroundParams != null && !TextUtils.isEmpty(backgroundParams.uri)) {
                // Decoded at the overlay's pivot size, not at the background's own size. The
                // background's own params set only its layer's box.
                ImageCacheManager.getInstance().loadImage(backgroundParams.uri, new ImageSize(overlayParams.pivot.x, overlayParams.pivot.y), (imageUri1, view1, bitmap1) -> {
                    backgroundImageView.setVisibility(View.VISIBLE);
                    setViewParams(backgroundLayer, backgroundImageView, backgroundParams, bitmap1);
                });
            } else {
                // With no background uri the image view is hidden, but its layer keeps its
                // previous size.
                backgroundImageView.setVisibility(View.GONE);
            }

            final ViewParams foregroundParams = getViewParams("foreground");
            if (foregroundParams != null && !TextUtils.isEmpty(foregroundParams.uri)) {
                ImageCacheManager.getInstance().loadImage(foregroundParams.uri, new ImageSize(overlayParams.pivot.x, overlayParams.pivot.y), (imageUri2, view2, bitmap2) -> {
                    foregroundImageView.setVisibility(View.VISIBLE);
                    setViewParams(foregroundLayer, foregroundImageView, foregroundParams, bitmap2);
                });
            } else {
                foregroundImageView.setVisibility(View.GONE);
            }
            // The photo and caption layers both take the "sample" box. Photo params and caption
            // rects are therefore relative to the sample.
            final ViewParams sampleParams = getViewParams("sample");
            setViewParams(photoLayer, sampleParams);
            setViewParams(captionLayer, sampleParams);

            // isPureCaptionTemplate is true exactly when photoKeys is empty, so the loop below
            // would add nothing anyway.
            if(!isPureCaptionTemplate()) {
                photoLayer.setVisibility(View.VISIBLE);
                // Cached photo views are detached and re-added in key order, so a refresh reuses
                // them instead of reloading.
                photoLayer.removeAllViews();
                for (int i = 0; i < photoKeys.size(); i++) {
                    final String photoKey = photoKeys.get(i);
                    final ViewParams photoViewParams = getViewParams(photoKeys.get(i));

                    PCUPhotoView photoView = photoViews.get(photoKey);
                    // A view is built only when none is cached. If the key has no params, init is
                    // skipped and the view never reports loading events.
                    if(photoView == null){
                        photoView = new PCUPhotoView(context);
                        if(getViewParams(photoKey) != null){
                            final int index = i;
                            PCUPhotoView.PhotoLoadingListener photoLoadingListener = new PCUPhotoView.PhotoLoadingListener() {

                                @Override
                                public void onPhotoLoadingStarted(PCUPhotoView photoView) {

                                }

                                @Override
                                public void onPhotoLoadingFailed(PCUPhotoView photoView) {

                                }

                                @Override
                                public void onPhotoLoadingComplete(PCUPhotoView photoView) {
                                    try {
                                        // Posted to run later on the UI thread, so the caption
                                        // colour is sampled from a snapshot taken after this
                                        // callback returns. Any exception from posting is printed
                                        // and ignored.
                                        PCUView.this.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshCaptionColor();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ImageTouchView imageTouchView = photoView.getImageTouchView();


                                    // Gesture support is added only if touch is enabled when the
                                    // photo finishes loading. Calling enableTouch later does not
                                    // add it to photos that are already loaded.
                                    if(PCUView.this.touchEnabled){
                                        imageTouchView.addTouchSupport();
                                        imageTouchView.enableGesture(true);
                                    }

                                    // Taps on the view and taps on the image both report this
                                    // photo's key.
                                    imageTouchView.setOnClickListener(v -> {
                                        if(listener != null){
                                            listener.onClickPhoto(PCUView.this, photoKey);
                                        }
                                    });

                                    imageTouchView.setImageOnClickListener(v -> {
                                        if(listener != null){
                                            listener.onClickPhoto(PCUView.this, photoKey);
                                        }
                                    });

                                    // Forwards edits made inside the photo view together with this
                                    // photo's key.
                                    photoView.setPhotoChangedListener((photoView1, photoEditHelper) -> {
                                        if (listener != null) {
                                            listener.onImageChanged(PCUView.this, photoKey, photoEditHelper);
                                        }
                                    });

                                    // onLoadingComplete is tied to the photo at the last index
                                    // finishing. With keys "a" and "b", it fires when "b"
                                    // completes, whether or not "a" has.
                                    if(index == photoKeys.size() - 1){
                                        if(PCUView.this.listener != null){
                                            PCUView.this.listener.onLoadingComplete(PCUView.this);
                                        }
                                    }
                                }
                            };

                            photoView.init(context, photoViewParams, sampleParams, viewOptions, photoLoadingListener);
                        }
                        // The new view is cached even when it was not initialised, so later
                        // refreshes reuse it as it is.
                        photoViews.put(photoKey, photoView);
                    }
                    setViewParams(photoView, photoViewParams);
                    photoLayer.addView(photoView);
                }
            } else {
                // 纯caption模板不需要添加photoView
                photoLayer.setVisibility(View.INVISIBLE);
            }

            // Runs on every refresh after the photo layer is filled. It returns early when setItem
            // has not stored a layout.
            setupCaption();
        });
    }

    /**
     * Merges sourceData into the entry for key through ViewParams.mapData and returns the stored
     * result. An absent key stores sourceData itself, and an empty map returns null without
     * storing anything.
     */
    public ViewParams mapViewParamsMapData(String key, ViewParams sourceData){

        if(viewParamsMap.isEmpty()) {
            return null;
        }
        ViewParams targetData = viewParamsMap.get(key);
        if(targetData == null){
            viewParamsMap.put(key, sourceData);
            targetData = sourceData;
        } else {
            targetData = ViewParams.mapData(targetData, sourceData);
            viewParamsMap.put(key, targetData);
        }

        return targetData;
    }

    /**
     * The path is stored on the "foreground" entry and drawn in the foreground layer. Passing the
     * current path returns early without reloading. An empty path hides the foreground image.
     */
    public void refreshForeground(String imagePath){

        if(viewParamsMap.isEmpty()) {
            return;
        }

        final ViewParams foregroundParams = getViewParams("foreground");
        if(foregroundParams != null){
            if(TextUtils.equals(foregroundParams.uri, imagePath)){
                return;
            }

            foregroundParams.uri = imagePath;
            if (!TextUtils.isEmpty(foregroundParams.uri)) {
                ViewParams overlayParams = getViewParams("overlay");
                ImageCacheManager.getInstance().loadImage(foregroundParams.uri, new ImageSize(overlayParams.pivot.x, overlayParams.pivot.y), (imageUri, view, bitmap1) -> {
                    foregroundImageView.setVisibility(View.VISIBLE);
                    setViewParams(foregroundLayer, foregroundImageView, foregroundParams, bitmap1);
                });
            } else {
                foregroundImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates to the cached PCUPhotoView. An unknown key, or a view not yet built by
     * internalRefresh, is ignored without notice.
     */
    public void refreshPhoto(String key, ViewParams params, boolean useNewPhoto, PCUPhotoView.PhotoLoadingListener listener){

        PCUPhotoView photoView = photoViews.get(key);

        if(photoView == null){
            return;
        }

        photoView.refreshPhoto(params, useNewPhoto, listener);
    }

    /**
     * Looks up the template and layout for the item's template and layout ids. The caption is set
     * up only if this runs before the overlay callback reaches setupCaption.
     */
    @Deprecated
    public void setItem(DynamicItem item){
        this.item = item;
        this.template = DynamicManager.getInstance().getTemplate(item.getTemplateId());
        this.layout = DynamicManager.getInstance().getLayout(item.getTemplateId(), item.getLayoutId());
    }

    /**
     * Colours the view only. The caption model keeps its old colour until setCaptionColor() copies
     * it back.
     */
    public void setCaptionColor(String hexColor) {
        captionView.setTextColor(ScreenUtils.colorWithHexString(hexColor));
    }

    /**
     * Padding is the caption's real line height times text_padding_scale, truncated. For example,
     * 40 px times 0.25 gives 10 px. A scale of zero or less uses 10 dp converted to pixels.
     */
    public void setCaptionFont(CaptionFont font) {
        captionView.setWdFont(font);
        captionView.setFontLineSpace(font.getMultiline_leading_and());
        captionView.setMyLetterSpacing(font.getLetterSpacing());
        if (font.getText_padding_scale() > 0f) {
            float fontHeight = caption.getCaptionRealLineHeight();
            int padding = (int) (fontHeight * font.getText_padding_scale());
            caption.resetDefaultPadding(padding);
        } else {
            int padding = ScreenUtils.dipToPixels(10.0f);
            caption.resetDefaultPadding(padding);
        }
    }

    public DynamicCaption getDynamicCaption() {
        return caption;
    }

    public TextTouchView getCaptionView() {
        return captionView;
    }

    /**
     * Uses only the layout's default slot and the item's default caption. It returns without
     * building a view when either is missing or the layout has no slots.
     */
    private void setupCaption() {
        if (layout == null) {
            return;
        }
        touchable = viewOptions.touchable;
        copyCaption = viewOptions.copyCaption;
        // The sample size must be read before bindCaption, which uses it for the view rect and the
        // max area.
        sampleWidth = getViewParams("sample").width;
        sampleHeight = getViewParams("sample").height;

        if (layout.getCaptionSlots().size() > 0) {
            DynamicCaption tempCaption = item.getDefaultCaption();
            CaptionSlot tempCaptionSlot = layout.getDefaultCaptionSlot();
            captionSlot = tempCaptionSlot;
            if (tempCaptionSlot == null || tempCaption == null) {
                return;
            }
            bindCaption(tempCaption);
            // A caption view is built when the caption has content, the slot has default text, or
            // editing via copyCaption is on. Otherwise the caption layer stays empty.
            if ((!TextUtils.isEmpty(tempCaption.getContent()) || !TextUtils.isEmpty(captionSlot.defaultText)) || copyCaption) {
                if (touchable) {
                    // Added to captionLayer before the caption container, so the border draws
                    // beneath the text. It is hidden just below until a gesture flashes it.
                    if ((caption != null) && (caption.getMaxArea() != null)) {
                        captionBorder = new LinearLayout(getContext());
                        captionBorder.setClickable(false);
                        captionBorder.setBackgroundResource(R.drawable.border_text_slot_max_rect);
                        captionLayer.addView(captionBorder, getCaptionMaxRectLayoutParams());
                    }
                }


                captionView = new TextTouchView(getContext());
                if (touchable) {
                    if (captionBorder != null) {
                        captionBorder.setVisibility(GONE);
                    }
                    captionView.addTouchSupport();
                    // Gesture tracking for moves, zooms and rotations is wired here. The two calls
                    // below add the border flash and the vibration at the edges.
                    captionView.setLimitOutOfBounds(true);
                    captionView.setOnClickListener(new TextTouchView.CaptionClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickCaption(PCUView.this, caption.getSlotName());
                            }
                        }

                        @Override
                        public void onClickCompoundDrawable(View v) {
                        }
                    });
                    setupTouchActionListener();
                    setupTouchBoundsVibration();
                }
                if (copyCaption) {
                    captionView.setBackgroundResource(R.drawable.border_text_slot);
                }

                // getTouchTextParams asks captionView for its default width, so the caption, slot
                // and font are set on the view first.
                applyCaptionStyle();


                // The container is sized to the sample, so the caption's margins use the same
                // coordinates as its max area.
                captionContainer = new FrameLayout(getContext());
                captionContainer.addView(captionView, copyCaption ? getEditTextParams() : getTouchTextParams());
                captionLayer.addView(captionContainer, new FrameLayout.LayoutParams(getViewParams("sample").width, getViewParams("sample").height));

                // Sets the plain click listener, which reports the caption's slot name to the
                // Listener.
                addCaptionClickListener();


                // Applies alignment, content, font size and rotation, but only when the item has
                // at least one caption.
                if (item != null && item.getCaptions() != null && item.getCaptions().size() > 0) {
                    refreshCaption(tempCaption);
                }
            }
        }
    }

    /**
     * In copy mode, later edits to the caption leave the item untouched. In display mode, the
     * item's caption object is shared and changed directly.
     */
    private void bindCaption(DynamicCaption itemCaption) {
        if (copyCaption) {
            caption = itemCaption.copy();                       // 可被编辑的caption
        } else {
            caption = itemCaption;                              // 只做展示用的caption
        }

        // Gives the caption the sample box as its frame. sampleWidth and sampleHeight must already
        // be set.
        caption.setPCUViewRect(new RectF(0, 0, sampleWidth, sampleHeight));

        CaptionFont captionFont = DynamicManager.getInstance().getFont(caption.getFontName());
        if (captionFont != null) {
            // Same padding rule as setCaptionFont. When the font is unknown, the caption keeps its
            // existing padding.
            if (captionFont.getText_padding_scale() > 0f) {
                float fontHeight = caption.getCaptionRealLineHeight();
                int padding = (int) (fontHeight * captionFont.getText_padding_scale());
                caption.resetDefaultPadding(padding);
            } else {
                int padding = ScreenUtils.dipToPixels(10.0f);
                caption.resetDefaultPadding(padding);
            }
        }


        // style is a fraction of the sample size. With a 1000x800 sample and x 0.1, y 0.2,
        // width 0.5, height 0.5, the max area is (100, 160, 600, 560).
        if (captionSlot.style != null) {
            caption.setMaxArea(new RectF(
                    sampleWidth * captionSlot.style.x,
                    sampleHeight * captionSlot.style.y,
                    sampleWidth * captionSlot.style.x + sampleWidth * captionSlot.style.width,
                    sampleHeight * captionSlot.style.y + sampleHeight * captionSlot.style.height
            ));
        } else {
            // Without a slot style, the max area is the central 76% by 56% of the sample. For
            // 1000x800 that is (120, 176, 880, 624).
            caption.setMaxArea(new RectF(sampleWidth * 0.12f,
                    sampleHeight * 0.22f,
                    sampleWidth * 0.88f,
                    sampleHeight * 0.78f));
        }


        // Builds the rect from the caption's stored location and size. The false flag differs from
        // the true flag passed on the recalculation paths.
        caption.setCaptionRect(new RectF(
                        caption.getCaptionLocation().x,
                        caption.getCaptionLocation().y,
                        caption.getCaptionLocation().x + caption.getCaptionSize().x,
                        caption.getCaptionLocation().y + caption.getCaptionSize().y),
                false);
    }

    /**
     * The view is limited to the max area, truncated to whole pixels. An unknown font falls back
     * to null with zero line and letter spacing.
     */
    private void applyCaptionStyle() {
        if ((caption != null) && (caption.getMaxArea() != null)) {
            captionView.setMaxWidth((int) caption.getMaxArea().width());
            captionView.setMaxHeight((int) caption.getMaxArea().height());
        }

        captionView.setEditCaption(caption);
        captionView.setSlot(captionSlot);
        captionView.setLineHeight(caption.getCaptionRealLineHeight());
        captionView.setSlotHeight(caption.getRealDefaultSlotHeight());
        captionView.setLineBreaks(caption.getLineBreaks());
        final CaptionFont font = DynamicManager.getInstance().getFont(caption.getFontName());
        if (font != null) {
            captionView.setWdFont(font);
            captionView.setFontLineSpace(font.getMultiline_leading_and());
            captionView.setMyLetterSpacing(font.getLetterSpacing());
        } else {
            captionView.setWdFont(null);
            captionView.setFontLineSpace(0f);
            captionView.setMyLetterSpacing(0f);
        }
    }

    /**
     * Runs only until the caption is marked recalculated. The rect is then rebuilt from the view's
     * default width while the alignment anchor is kept, and later calls reuse the stored geometry.
     */
    protected FrameLayout.LayoutParams getTouchTextParams() {
        if (!caption.isReCalculated()) {
            MaskCaptionInfo.TextLayout layout = captionView.getDefaultCaptionWidth();
            if (layout != null) {
                float width = layout.width;
                float height = caption.getCaptionSize().y;
                float x = caption.getCaptionLocation().x;
                float y = caption.getCaptionLocation().y;
                if (caption.getCaptionRect() != null && !caption.getCaptionRect().isEmpty()) {
                    // With a rect from 100 to 500 and a width of 200, LEFT gives x 100, RIGHT
                    // gives x 300 and CENTER gives x 200.
                    switch (caption.getAlign()) {
                        case LEFT:
                            x = Math.round(caption.getCaptionRect().left);
                            break;
                        case RIGHT:
                            x = Math.round(caption.getCaptionRect().right - width);
                            break;
                        case CENTER:
                            x = Math.round(caption.getCaptionRect().centerX() - width / 2.0f);
                            break;
                    }

                    // Height becomes the top and bottom spacing plus the text height. It shrinks
                    // only if that is more than 4 px below the current height. For example, slot
                    // height 50, topSpacing 0.1 and text height 60 give 70, which replaces a
                    // height of 100.
                    float h = caption.getRealDefaultSlotHeight() * captionSlot.topSpacing * 2 + layout.height;
                    if (h < (height - 4.0f)) {
                        height = h;
                    }
                }

                caption.setCaptionRect(new RectF(x, y, x + width, y + height), true);
                try {
                    // A JSONException is printed and ignored. The rect set above stays, but the
                    // recalculated flag may remain false.
                    caption.setIsReCalculated(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(caption.getViewSize().x, caption.getViewSize().y);
        params.leftMargin = caption.getViewLocation().x;
        params.topMargin = caption.getViewLocation().y;
        return params;
    }

    /**
     * Pixel box of the max area, with each value truncated to int, used to place the border.
     */
    protected FrameLayout.LayoutParams getCaptionMaxRectLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) caption.getMaxArea().width(), (int) caption.getMaxArea().height());
        params.leftMargin = (int)caption.getMaxArea().left;
        params.topMargin = (int)caption.getMaxArea().top;
        return params;
    }

    /**
     * Same placement as the tail of getTouchTextParams, without the first-time recalculation.
     */
    protected FrameLayout.LayoutParams getEditTextParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(caption.getViewSize().x, caption.getViewSize().y);
        params.leftMargin = caption.getViewLocation().x;
        params.topMargin = caption.getViewLocation().y;
        return params;
    }

    private void setupTouchBoundsVibration() {
        // Fetched once and reused. Each time the caption hits its bounds, it vibrates for 50 ms.
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        captionView.setTouchBoundsListener(new TextTouchView.TouchBoundsListener() {
            @Override
            public void onTouchedRectBounds() {
                vibrator.vibrate(50L);
            }
        });
    }

    /**
     * Every move, zoom or rotate step flashes the border, so it stays visible while a gesture
     * continues.
     */
    private void setupTouchActionListener() {
        captionView.setTouchActionListener(new TextTouchView.TouchActionListener() {
            @Override
            public void onMoved() {
                fadeInCaptionBorder();
            }

            @Override
            public void onZoomed() {
                fadeInCaptionBorder();
            }

            @Override
            public void onRotated() {
                fadeInCaptionBorder();
            }
        });
    }

    /**
     * Any pending hide is cancelled first. A visible border just restarts the 500 ms timer, while
     * a hidden one fades in over 100 ms and starts the timer when the fade ends.
     */
    private void fadeInCaptionBorder() {
        if (captionBorder == null) {
            return;
        }
        if (hideCaptionRunnable != null) {
            removeCallbacks(hideCaptionRunnable);
        }
        if (captionBorder.getVisibility() == VISIBLE) {
            scheduleHideCaptionBorder();
        } else {
            captionBorder.setVisibility(VISIBLE);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(captionBorder, "alpha", 0f, 1.0f);
            fadeIn.setDuration(100);
            fadeIn.setInterpolator(new LinearInterpolator());
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    scheduleHideCaptionBorder();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeIn.start();
        }
    }

    /**
     * Each call posts the same runnable, and fadeInCaptionBorder removes earlier posts. The border
     * therefore fades out 500 ms after the last gesture event.
     */
    private void scheduleHideCaptionBorder() {
        if (hideCaptionRunnable == null) {
            hideCaptionRunnable = new Runnable() {
                @Override
                public void run() {
                    fadeOutCaptionBorder();
                }
            };
        }
        postDelayed(hideCaptionRunnable, 500);
    }

    /**
     * Skips a border that is already gone. Otherwise it fades to alpha 0 over 100 ms and then sets
     * GONE, and the next fade-in starts from alpha 0.
     */
    private void fadeOutCaptionBorder() {
        if (captionBorder.getVisibility() == GONE) {
            return;
        }
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(captionBorder, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(100);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                captionBorder.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOut.start();
    }

    /**
     * Does nothing when no caption view has been built.
     */
    public void addCaptionClickListener() {
        if (captionView != null) {
            captionView.setOnClickListener(captionClickListener);
        }
    }

    /**
     * Reports the caption's slot name as the caption key, so it requires caption to be bound.
     */
    View.OnClickListener captionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickCaption(PCUView.this, caption.getSlotName());
            }
        }
    };

    /**
     * Copies the view's current text colour back into the caption model as a hex string. Failures,
     * for example before the caption exists, are printed and ignored.
     */
    public void setCaptionColor(){
        try{
            int captionFontColor = captionView.getTextColor();
            caption.setColor(ScreenUtils.hexStringForColor(captionFontColor));
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private CaptionColorCallback captionColorCallback;

    /**
     * A single callback slot; setting a new one replaces the old. It is told the colour each time
     * refreshCaptionColor applies one.
     */
    public void setRefreshCaptionColorCallBack(CaptionColorCallback callback){
        captionColorCallback = callback;
    }

    /**
     * Recomputes the colour from the item's default caption, not from the bound copy, and resets
     * captionSlot from the layout. Any exception is printed and ignored.
     */
    public void refreshCaptionColor() {
        try{
            if(layout == null){
                return;
            }
            if (layout.getCaptionSlots().size() > 0) {
                DynamicCaption tempCaption = item.getDefaultCaption();
                CaptionSlot tempCaptionSlot = layout.getDefaultCaptionSlot();
                captionSlot = tempCaptionSlot;
                if (tempCaptionSlot == null || tempCaption == null) {
                    return;
                }

                if (captionView != null) {
                    int captionFontColor = getCaptionFontColor(tempCaption);
                    captionView.setTextColor(captionFontColor);
                    if(captionColorCallback!=null){
                        captionColorCallback.onCaptionColorRefresh(captionFontColor);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires layout and item. An explicit caption colour wins. Otherwise a colour is sampled
     * from the photos under the caption and mapped onto the palette from DynamicManager.
     */
    public int getCaptionFontColor(DynamicCaption caption) {
        String colorStr = caption.getColor();

        BackgroundConfig bg = layout.getBackground(item.getBackgroundId());
        if (!TextUtils.isEmpty(colorStr)) {
            return ScreenUtils.colorWithHexString(colorStr);
        } else {
            int c = sampleColorFromPhoto(caption);
            int[] colors = DynamicManager.getInstance().getColors();
            // A sampled colour that matches a palette entry exactly is used as it is.
            for (int i = 0; i < colors.length; i++) {
                if (c == colors[i]) {
                    return c;
                }
            }

            // A sampled colour of pure black or white defers to the background's default text
            // colour, or to colors[0] when there is none, so colors must not be empty.
            if ((c == Color.BLACK) || (c == Color.WHITE)) {
                if ((bg != null) && !TextUtils.isEmpty(bg.defaultTextColor)) {
                    return ScreenUtils.colorWithHexString(bg.defaultTextColor);
                } else {
                    return colors[0];
                }
            } else {
                // A sampled colour that is neither in the palette nor black or white is replaced
                // by the first palette entry that is neither black nor white. If every entry is
                // black or white, the result is white.
                for (int k = 0; k < colors.length; k++) {
                    if ((colors[k] != Color.BLACK) && (colors[k] != Color.WHITE)) {
                        return colors[k];
                    }
                }
                return Color.WHITE;
            }
        }
    }

    /**
     * Snapshots the photo layer and reads the caption's box, whose x, y, w and h are fractions of
     * the layer's measured size. In a 1000x800 layer, x 0.1, y 0.2, w 0.5 and h 0.25 give (100,
     * 160, 600, 360). An unmeasured layer gives an empty rect.
     */
    private int sampleColorFromPhoto(DynamicCaption caption) {
        Bitmap bitmap = ViewUtils.getSnapshotOfView(photoLayer);
        Rect rect = new Rect();
        int captionViewW = photoLayer.getMeasuredWidth();
        int captionViewH = photoLayer.getMeasuredHeight();
        int x = (int) (captionViewW * caption.getX());
        int y = (int) (captionViewH * caption.getY());
        int x2 = (int) (captionViewW * (caption.getX() + caption.getW()));
        int y2 = (int) (captionViewH * (caption.getY() + caption.getH()));
        rect.set(x, y, x2, y2);
        return ScreenUtils.getTextColorOnImage(bitmap, rect);
    }

    /**
     * Alignment comes from newCaption but rotation from the bound caption. For a locally edited
     * caption, non-empty view text that differs from the content, ignoring case, is written back
     * into newCaption.
     */
    public void refreshCaption(DynamicCaption newCaption) {
        setCaptionAlign(newCaption.getAlign());
        captionView.refreshContentAndFontSize();
        captionView.setRotation(caption.getSlotRotate());
        if (newCaption.isLocalEdited()) {
            if (!TextUtils.isEmpty(captionView.getText())) {
                if (!captionView.getText().equalsIgnoreCase(newCaption.getContent())) {
                    try {
                        newCaption.setContent(captionView.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Maps the alignment to fixed gravity constants, and any other value is treated like CENTER. A
     * null align throws NullPointerException in the switch.
     */
    public void setCaptionAlign(MDBaseCaption.Alignment align) {
        int gravity;
        switch (align) {
            case LEFT:
                gravity = 257;
                break;
            case RIGHT:
                gravity = 272;
                break;
            case CENTER:
                gravity = 4352;
                break;
            default:
                gravity = 4352;
                break;
        }
        captionView.setTextAlign(gravity);
    }

    /**
     * Does nothing without a caption view. Text size applies only when positive, and line breaks
     * go to both view and model. Horizontal fitting always runs, vertical fitting only for
     * multi-line text with a layout, and the caption is then marked recalculated.
     */
    public void updateCaption(String text, MaskCaptionInfo.TextLayout tl) {
        if (captionView != null) {
            if ((tl != null) && tl.textSize > 0.0f) {
                captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tl.textSize);
            }
            if (tl != null) {
                captionView.setLineBreaks(tl.lineBreaks);
                caption.setLineBreaks(tl.lineBreaks);
            }
            captionView.setText(text);
            if ((caption != null) && (caption.getMaxArea() != null)) {
                float w = 0;
                if (tl != null) {
                    w = tl.width;
                }
                // A null layout passes a width of 0. The non-fit branch of layoutCaptionHorizontal
                // then uses its 40 px default.
                layoutCaptionHorizontal(MaskCaption.PADDING, w, (tl != null) && tl.fitWidth);
                if (captionView.isMultiLine() && (tl != null)) {
                    layoutCaptionVertical(tl.lineCount, tl.forceLayout);
                }
                try {
                    caption.setIsReCalculated(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The limits are the max area inset by padding on each side. A multi-line slot ignores the
     * fitWidth argument and fits only when the text is at least as wide as the inner width. Only
     * width and left margin change.
     */
    private void layoutCaptionHorizontal(float padding, float textWidth, boolean fitWidth) {
        float leftBoundary = caption.getMaxArea().left + padding;
        float rightBoundary = caption.getMaxArea().right - padding;
        RectF captionRect = caption.getCaptionRect();
        if (captionSlot.isMultiLine()) {
            fitWidth = textWidth >= (caption.getMaxArea().width() - padding * 2);
        }
        if (fitWidth) {
            // Centres the text in the max area. For an area from 100 to 700, padding 10 and text
            // width 300: widthPadding is 140, left is 250 and right is min(550, 550) = 550, so the
            // text is centred on 400.
            float widthPadding = (caption.getMaxArea().width() - textWidth) / 2.0f - padding;
            if (widthPadding < 0.0f) {
                widthPadding = 0.0f;
            }
            rightBoundary -= widthPadding;
            captionRect.left = leftBoundary + widthPadding;
            captionRect.right = Math.min(captionRect.left + textWidth, rightBoundary);
            caption.setCaptionRect(captionRect, true);
            FrameLayout.LayoutParams params = (LayoutParams) captionView.getLayoutParams();
            params.width = caption.getViewSize().x;
            params.leftMargin = caption.getViewLocation().x;
            captionView.setLayoutParams(params);
        } else {
            // Overflow is measured from the caption's current location. For location 500, text
            // width 300 and right limit 690, overflow is 110.
            float captionRight = caption.getCaptionLocation().x + textWidth;
            float overflow = captionRight - rightBoundary;
            float centerX = captionRect.centerX();
            if (overflow > 0.0f) {
                // If the room left of the text is smaller than the overflow, the text spans the
                // whole inner width. Otherwise it is re-centred and pushed left from the right
                // limit, never past x 0.
                if (caption.getCaptionLocation().x - leftBoundary < overflow) {
                    captionRect.left = leftBoundary;
                    captionRect.right = rightBoundary;
                } else {
                    captionRect.right = Math.min(centerX + textWidth / 2.0f, rightBoundary);
                    captionRect.left = captionRect.right - textWidth;
                    if (captionRect.left < 0.0f) {
                        captionRect.left = 0;
                        captionRect.right = captionRect.left + textWidth;
                    }
                }
            } else if (captionRect.left == captionRight) {
                // If the left edge already sits where the text would end, the rect is left
                // untouched.
                return;
            } else {
                if (textWidth == 0.0f) {
                    // A zero width becomes 40 px so the caption keeps a tappable box. The box is
                    // centred on the old centre, but not left of the left limit.
                    textWidth = 40;
                }
                captionRect.left = Math.max(centerX - textWidth / 2.0f, leftBoundary);
                captionRect.right = captionRect.left + textWidth;
            }
            caption.setCaptionRect(captionRect, true);
            FrameLayout.LayoutParams params = (LayoutParams) captionView.getLayoutParams();
            params.width = caption.getViewSize().x;
            params.leftMargin = caption.getViewLocation().x;
            captionView.setLayoutParams(params);
        }
    }

    /**
     * Content height is the top and bottom spacing plus the lines plus the gaps. For line height
     * 40, 3 lines, spacing 0.1 plus 0.2, slot height 50 and topSpacing 0.1: the gaps are 24 and
     * the height is 10 + 120 + 24 = 154.
     */
    private void layoutCaptionVertical(int lineCount, boolean adjust) {
        float topBoundary = caption.getMaxArea().top;
        float bottomBoundary = caption.getMaxArea().bottom;
        float fh = caption.getCaptionRealLineHeight();
        float lineSpace = (captionView.getFontLineSpace() + captionSlot.lineSpacing) * fh * (lineCount - 1);
        float contentHeight = caption.getRealDefaultSlotHeight() * captionSlot.topSpacing * 2 + lineCount * fh + lineSpace;
        float captionBottom = caption.getCaptionLocation().y + contentHeight;
        float overflow = captionBottom - bottomBoundary;
        RectF captionRect = caption.getCaptionRect();
        // When adjusting, a rect that is already tall enough is kept as it is.
        if ((captionRect.height() >= contentHeight) && adjust) {
            return;
        }
        float center = captionRect.centerY();
        if (overflow > 0) {
            // Mirrors the horizontal rule: it fills the max area's height when there is too little
            // room above, and otherwise re-centres and clamps to the bottom. Only height and top
            // margin change.
            if (caption.getCaptionLocation().y - topBoundary < overflow) {
                captionRect.top = caption.getMaxArea().top;
                captionRect.bottom = caption.getMaxArea().bottom;
            } else {
                captionRect.bottom = Math.min(center + contentHeight / 2.0f, caption.getMaxArea().bottom);
                captionRect.top = captionRect.bottom - contentHeight;
            }
        } else {
            captionRect.top = Math.max(center - contentHeight / 2.0f, caption.getMaxArea().top);
            captionRect.bottom = captionRect.top + contentHeight;
        }

        caption.setCaptionRect(captionRect, true);
        FrameLayout.LayoutParams params = (LayoutParams) captionView.getLayoutParams();
        params.height = caption.getViewSize().y;
        params.topMargin = caption.getViewLocation().y;
        captionView.setLayoutParams(params);
    }

    /**
     * Returning false means the event is not consumed here, so this view and its children ignore
     * touches while touch is disabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void enableTouch(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setEditable(boolean enabled) {
        editable = enabled;
    }

    /**
     * A template with no photo keys counts as having a photo. Otherwise it is true once any photo
     * key's params have a non-empty uri.
     */
    public boolean isPhotoAdded() {

        if (isPureCaptionTemplate()) {
            return true;
        }

        for (String key : photoKeys) {
            ViewParams d = viewParamsMap.get(key);
            if (d != null && !TextUtils.isEmpty(d.uri)) {
                return true;
            }
        }

        return false;
    }

    public boolean isPureCaptionTemplate() {
        return photoKeys.isEmpty();
    }

    /**
     * An empty uri is logged and returns without calling the listener, so callers must handle that
     * case. internalRefresh checks the uri first for this reason.
     */
    protected void doLoadImage(String uri, ImageSize imageSize, DisplayImageOptions options, ImageLoadingListener listener) {
        if (TextUtils.isEmpty(uri)) {
            LogUtils.e(LOG_TAG, "doLoadImage--->uri==null!");
            return;
        }

        // Loads into a view-less target of the given size with crop scaling. Results reach the
        // caller only through the listener.
        NonViewAware imageAware = new NonViewAware(imageSize, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, imageAware, options, listener);
    }

    public void showProgress(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * onLoadingStarted fires at each refresh. onLoadingFailed fires only when the mask load fails,
     * and onLoadingComplete only when the photo at the last index finishes.
     */
    public interface Listener {
        public void onLoadingStarted(PCUView pcuView);

        public void onLoadingComplete(PCUView pcuView);

        public void onLoadingFailed(PCUView pcuView);

        public void onClickPhoto(PCUView pcuView, String photoKey);

        public void onClickCaption(PCUView pcuView, String captionKey);

        public void onImageChanged(PCUView pcuView, String photoKey, MDPhotoEditHelper photoEditHelper);
    }

    /**
     * The fields are package-private, so only code in this package reads them. The four-argument
     * constructor leaves copyCaption false.
     */
    public static class ViewOptions {
        boolean photoAdded = false;
        boolean showSampleOnly = false;
        boolean showBorder = false;
        boolean touchable = false;
        boolean copyCaption = false;

        public ViewOptions(boolean photoAdded, boolean showSampleOnly, boolean showBorder, boolean touchable) {
            this.photoAdded = photoAdded;
            this.showSampleOnly = showSampleOnly;
            this.showBorder = showBorder;
            this.touchable = touchable;
        }

        public ViewOptions(boolean photoAdded, boolean showSampleOnly, boolean showBorder, boolean touchable, boolean copyCaption) {
            this.photoAdded = photoAdded;
            this.showSampleOnly = showSampleOnly;
            this.showBorder = showBorder;
            this.touchable = touchable;
            this.copyCaption = copyCaption;
        }

        public ViewOptions() {
            this(false, false, false, false);
        }
    }

    /**
     * Geometry and source for one element. width, height, leftMargin and topMargin are applied as
     * FrameLayout params, and the "overlay" pivot doubles as the decode size.
     */
    public static class ViewParams {
        public String uri;
        public String localPath;
        public MDPhotoEditHelper.MDImageMeta imageMeta;

        public Point pivot = new Point();
        public int width;
        public int height;
        public int leftMargin;
        public int topMargin;
        /**
         * Eight floats handed to enableDistortFeature when the layers are built from the
         * "overlay_layout" entry.
         */
        public float[] corners = new float[8];

        @Deprecated
        public RectF clipRect = new RectF();
        public boolean visible = true;
        public boolean flipped = false;
        public String tagSuffix;
        public int addImageSize = -1;

        public String text = "";

        /**
         * MIN_VALUE and -1 defaults mark values as unset. mapData skips -1 for addImageSize and
         * warningImageSize.
         */
        public int addImageTextColor = Integer.MIN_VALUE;
        public int warningImageSize = -1;
        public String extraTag;
        public int backgroundColor = Integer.MIN_VALUE;
        public int sampleSize;
        public int pixelsPerUnit = 120;
        public int decodeWidth = 0;
        public int decodeHeight = 0;


        public ViewParams(){

        }

        public ViewParams(String uri, String localPath, Point pivot) {
            this.uri = uri;
            this.localPath = localPath;
            this.pivot = pivot;
        }

        /**
         * Merges into target in place and returns it. Strings apply only when non-empty and ints
         * only when nonzero, so a zero width or margin cannot be set. Booleans always apply.
         * Pivot, corners, clipRect and imageMeta are shared by reference, not copied.
         */
        public static ViewParams mapData(ViewParams target, ViewParams resource) {
            if (!TextUtils.isEmpty(resource.uri) && !TextUtils.equals(target.uri, resource.uri)) {
                target.uri = resource.uri;
            }
            if (resource.sampleSize != 0 && target.sampleSize != resource.sampleSize) {
                target.sampleSize = resource.sampleSize;
            }
            if (!TextUtils.isEmpty(resource.extraTag) && !TextUtils.equals(target.extraTag, resource.extraTag)) {
                target.extraTag = resource.extraTag;
            }
            // A new localPath also replaces imageMeta, even with null, before the check below can
            // set a non-null one.
            if (!TextUtils.isEmpty(resource.localPath) && !TextUtils.equals(target.localPath, resource.localPath)) {
                target.localPath = resource.localPath;
                target.imageMeta = resource.imageMeta;
            }
            if (resource.imageMeta != null && target.imageMeta != resource.imageMeta) {
                target.imageMeta = resource.imageMeta;
            }
            // Copies the pivot when its coordinates differ. For example, (0,0) in target and
            // (300,200) in resource makes target share the resource's Point.
            if (resource.pivot != null && !resource.pivot.equals(target.pivot.x, target.pivot.y)) {
                target.pivot = resource.pivot;
            }
            if (resource.width != 0 && target.width != resource.width) {
                target.width = resource.width;
            }
            if (resource.height != 0 && target.height != resource.height) {
                target.height = resource.height;
            }
            if (resource.leftMargin != 0 && target.leftMargin != resource.leftMargin) {
                target.leftMargin = resource.leftMargin;
            }
            if (resource.topMargin != 0 && target.topMargin != resource.topMargin) {
                target.topMargin = resource.topMargin;
            }
            if (resource.corners != null && target.corners != resource.corners) {
                target.corners = resource.corners;
            }
            if (!resource.clipRect.isEmpty() && target.clipRect != resource.clipRect) {
                target.clipRect = resource.clipRect;
            }
            if (target.visible != resource.visible) {
                target.visible = resource.visible;
            }
            if (target.flipped != resource.flipped) {
                target.flipped = resource.flipped;
            }
            if (!TextUtils.isEmpty(resource.tagSuffix) && !TextUtils.equals(target.tagSuffix, resource.tagSuffix)) {
                target.tagSuffix = resource.tagSuffix;
            }
            if (resource.addImageSize != -1 && target.addImageSize != resource.addImageSize) {
                target.addImageSize = resource.addImageSize;
            }
            if (!TextUtils.isEmpty(resource.text) && !TextUtils.equals(target.text, resource.text)) {
                target.text = resource.text;
            }
            if (resource.warningImageSize != -1 && target.warningImageSize != resource.warningImageSize) {
                target.warningImageSize = resource.warningImageSize;
            }

            return target;
        }
    }

    /**
     * Receives the colour just applied to the caption view by refreshCaptionColor.
     */
    public interface CaptionColorCallback {
        public void onCaptionColorRefresh(int color);
    }
}

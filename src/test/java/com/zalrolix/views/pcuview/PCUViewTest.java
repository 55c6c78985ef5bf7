/*
 * Checks how PCUView puts the shipped classic template on screen: the background and foreground
 * layers, the product area laid out inside the overlay frame, and a photo that loads into its
 * slot, warns of low resolution and moves with a drag. showClassic loads the shipped config and
 * builds overlay params from the photobook_frame overlay. It then asks DynamicViewManager for view
 * params at 400x300, builds the view for the photo_top layout's slots and puts it in a fresh
 * activity. Loading is asynchronous, so the tests pump the main looper with waitFor until a
 * condition holds, then idle once more before checking.
 */
package com.zalrolix.views.pcuview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.upsell.overlay.OverlayParams;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicViewManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplateManagerTest;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.OverlayConfig;
import com.zalrolix.views.ImageTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PCUViewTest {
    private static final String BACKGROUND = "assets://upsell/bg_warm.png";
    /**
     * The one-element array lets the anonymous listener keep the helper from the latest
     * onImageChanged, which the drag assertion reads.
     */
    private final MDPhotoEditHelper[] changed = new MDPhotoEditHelper[1];

    /**
     * The shipped 100x100 frame, whose product bounds are 10..90, fitted into 400x300: scale 3.
     */
    private PCUView showClassic() throws Exception {
        DynamicTemplateManagerTest.loadShippedConfig();
        OverlayConfig config = DynamicManager.getInstance().getOverlay("photobook_frame");
        OverlayParams overlay = new OverlayParams();
        // The overlay params copy the frame's pixel size and product bounds from the config, in
        // the frame's own pixels.
        overlay.width = config.width;
        overlay.height = config.height;
        overlay.bounds = new RectF(config.left, config.top, config.right, config.bottom);
        DynamicViewManager manager = DynamicViewManager.getInstance();
        // The 100x100 frame fits 400x300 at scale 3, giving 300x300 centred with 50 px on each
        // side; the 10..90 bounds then give the content area a left of 50 + 30 = 80, a top of 30
        // and a width of 240.
        HashMap<String, PCUView.ViewParams> map = manager.getViewParamsMap("classic", "photobook_frame", 400, 300, overlay);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PCUView view = manager.initView(activity, "classic", map, manager.getPhotoSlotIdList("classic", "photo_top"),
                manager.getCaptionSlotIdList("classic", "photo_top"), new PCUView.ViewOptions(true, true, true, true), new PCUView.Listener() {
                    public void onLoadingStarted(PCUView pcuView) {
                        // Touch is turned on as soon as loading starts, which the drag in the
                        // second test needs.
                        pcuView.enableTouch(true);
                    }

                    public void onLoadingComplete(PCUView pcuView) {
                    }

                    public void onLoadingFailed(PCUView pcuView) {
                    }

                    public void onClickPhoto(PCUView pcuView, String photoKey) {
                    }

                    public void onClickCaption(PCUView pcuView, String captionKey) {
                    }

                    public void onImageChanged(PCUView pcuView, String photoKey, MDPhotoEditHelper helper) {
                        changed[0] = helper;
                    }
                });
        // The view gets exactly the 400x300 size its params were computed for.
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 300));
        return view;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait lasts at most about 4 s (200 passes of 20 ms) and returns silently on timeout,
        // leaving the asserts that follow to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void shippedConfigShowsTheBackgroundUnderAndNoForegroundOverThePhotos() throws Exception {
        PCUView view = showClassic();
        // The test waits until the background view's tag equals the background asset's URL, then
        // idles once more so posted visibility and layout changes have run.
        waitFor(() -> BACKGROUND.equals(view.backgroundImageView.getTag()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.backgroundImageView.getVisibility());
        // The shipped backgrounds have no foreground image, so the foreground layer stays empty.
        assertEquals(View.GONE, view.foregroundImageView.getVisibility());

        // Laid out: the product bounds (10..90 of the frame, times 3) and the slot inside them.
        assertEquals(80, view.contentLayout.getLeft());
        assertEquals(30, view.contentLayout.getTop());
        assertEquals(240, view.contentLayout.getWidth());
        PCUPhotoView slot = view.getPhotoViewMap().get("photo");
        // Slot coordinates are relative to the content area: a left of 24 is a tenth of its 240 px
        // width, and 192 is four fifths of it.
        assertEquals(24, slot.getLeft());
        assertEquals(192, slot.getWidth());
        assertEquals(144, slot.getHeight());
    }

    @Test
    public void photoLoadsIntoItsSlotWarnsOfLowResolutionAndMovesWithADrag() throws Exception {
        // The photo goes into the cart and into the classic item's photo slot before the view is
        // built, so the view finds it when it loads its slots.
        DynamicTemplateManagerTest.loadShippedConfig();
        Photo photo = new Photo();
        photo.uri = "assets://upsell/bg_cool.png";
        photo.width = 80;
        photo.height = 80;
        photo.source = Source.Local;
        MDCart.MDCartItem cartItem = new MDCart.MDCartItem(photo);
        MDCart.getInstance().addItem(cartItem);
        DynamicItem item = DynamicItemManager.getInstance().getDynamicItemByTemplateId("classic");
        DynamicPhoto dynamicPhoto = new DynamicPhoto();
        dynamicPhoto.slotName = "photo";
        dynamicPhoto.itemId = cartItem.getItemID();
        item.addPhoto(dynamicPhoto);

        PCUView view = showClassic();
        waitFor(() -> view.getPhotoViewMap().get("photo") != null
                && view.getPhotoViewMap().get("photo").getImageTouchView().getDrawable() != null);
        // A photo still in the memory cache arrives before the first layout, which applies the matrix.
        shadowOf(Looper.getMainLooper()).idle();
        PCUPhotoView photoView = view.getPhotoViewMap().get("photo");
        ImageTouchView imageView = photoView.getImageTouchView();
        assertNotNull(imageView.getMaskHelper());
        // The add-image prompt is hidden once a photo fills the slot.
        assertEquals(View.GONE, photoView.addImageLayout.getVisibility());
        // 80 px is far short of the 640 template pixels the slot prints at.
        assertEquals(View.VISIBLE, photoView.getWarningView().getVisibility());
        // a photo whose short side meets the width need but whose long side falls short warns too
        photo.width = 500;
        photo.height = 600;
        // Changing photo changes the same Photo the cart item holds; the check wraps it in a new
        // cart item against the 416x640 need, which 500 meets but 600 does not reach 640.
        assertTrue(photoView.getWarningMessagePhoto("416x640", new MDCart.MDCartItem(photo), null));

        // The 80x80 photo covers the 192x144 slot at 192x192; a PNG may then be dragged freely.
        RectF drawn = new RectF(0, 0, 80, 80);
        // The cover scale is max(192/80, 144/80) = 2.4, so the 80x80 photo becomes 192x192, and
        // centred in the 144 px height it starts at (144 - 192) / 2 = -24.
        imageView.getImageMatrix().mapRect(drawn);
        assertEquals(-24f, drawn.top, 0.01f);
        long now = SystemClock.uptimeMillis();
        // Down at the slot centre (96, 72), a move 30 px to the right, then up: a purely
        // horizontal 30 px drag.
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 96, 72, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 126, 72, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 126, 72, 0));
        // The offset is stored relative to the drawn image width: 30 / 192.
        assertEquals(30f / 192, changed[0].getRelativeMeta().relativeOffsetX, 0.001f);
    }
}

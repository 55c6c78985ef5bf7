/*
 * Turns a template's current item into the PCUView parameter map and builds the view.
 * getViewParamsMap reads the item from DynamicItemManager and the template, layout and overlay
 * from DynamicManager, so the PCU must already be selected. It emits one ViewParams per layer
 * under fixed keys and one per photo slot under the slot id. getPhotoSlotIdList and
 * getCaptionSlotIdList give the keys that initView passes to PCUView along with that map. initView
 * lines up the default caption with the layout's default slot, then sets the item, then
 * initialises the view, in that order.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.mydeals.upsell.overlay.OverlayParams;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.BackgroundConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.OverlayConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.PhotoSlot;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;
import com.zalrolix.views.pcuview.PCUView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the PCUView of a template's current item: the overlay frame fitted into the parent, and
 * the product's layers (mask, sample, background, foreground, photo slots) in the frame's product
 * bounds.
 */
public class DynamicViewManager {
    private static DynamicViewManager instance;

    public static synchronized DynamicViewManager getInstance() {
        if (instance == null) {
            instance = new DynamicViewManager();
        }
        return instance;
    }

    /**
     * The overlay frame is scaled to fit the parent and centred. The product layers fill the
     * frame's bounds at that scale; slot geometry is relative to them.
     */
    public HashMap<String, PCUView.ViewParams> getViewParamsMap(String templateId, String overlayId, int parentWidth, int parentHeight, OverlayParams overlayParams) {
        // Fetching the item creates it for this template if none exists yet, so there is always an
        // item to draw.
        DynamicItem item = DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);
        DynamicTemplate template = DynamicManager.getInstance().getTemplate(templateId);
        LayoutConfig layout = DynamicManager.getInstance().getLayout(templateId, item.getLayoutId());
        OverlayConfig overlay = DynamicManager.getInstance().getOverlay(overlayId);
        HashMap<String, PCUView.ViewParams> map = new HashMap<>();

        // Fit-inside scale. With a 1080x1920 parent and a 2000x1000 overlay, min(0.54, 1.92) =
        // 0.54, so the frame is drawn at 1080x540 with margins 0 and (1920-540)/2 = 690.
        float scale = Math.min((float) parentWidth / overlayParams.width, (float) parentHeight / overlayParams.height);
        PCUView.ViewParams overlayViewParams = new PCUView.ViewParams();
        // Only the image URL comes from the OverlayConfig; the size and bounds come from
        // overlayParams.
        overlayViewParams.uri = overlay.url;
        overlayViewParams.width = Math.round(overlayParams.width * scale);
        overlayViewParams.height = Math.round(overlayParams.height * scale);
        overlayViewParams.leftMargin = (parentWidth - overlayViewParams.width) / 2;
        overlayViewParams.topMargin = (parentHeight - overlayViewParams.height) / 2;
        // The pivot is the frame's bottom-right corner at its scaled size.
        overlayViewParams.pivot = new Point(overlayViewParams.width, overlayViewParams.height);
        map.put("overlay", overlayViewParams);

        // Continuing the example, bounds at left 100 and top 50 with a size of 1800x900 become
        // 972x486, placed at 0+54 and 690+27, that is at 54, 717 in the parent.
        int width = Math.round(overlayParams.bounds.width() * scale);
        int height = Math.round(overlayParams.bounds.height() * scale);
        PCUView.ViewParams overlayLayout = productParams(null, width, height);
        overlayLayout.leftMargin = overlayViewParams.leftMargin + Math.round(overlayParams.bounds.left * scale);
        overlayLayout.topMargin = overlayViewParams.topMargin + Math.round(overlayParams.bounds.top * scale);
        // Corners of the product rect in its own pixels, clockwise from the top-left, which is the
        // same corner order CustomPhotoView uses for its margins.
        overlayLayout.corners = new float[]{0, 0, width, 0, width, height, 0, height};
        map.put("overlay_layout", overlayLayout);

        // The mask, sample, background and foreground layers share the product size and carry only
        // a uri and size; a layer whose uri is null still gets an entry.
        map.put("mask_layer", productParams(layout.getMaskLayer(), width, height));
        map.put("sample", productParams(layout.getSampleUrl(), width, height));
        // The background is chosen by the item's backgroundId, which the sentiment control cycles
        // through.
        BackgroundConfig background = layout.getBackground(item.getBackgroundId());
        map.put("background", productParams(background == null ? null : background.background, width, height));
        map.put("foreground", productParams(background == null ? null : background.foreground, width, height));

        for (PhotoSlot slot : layout.getPhotoSlots()) {
            PCUView.ViewParams photoParams = new PCUView.ViewParams();
            // Slot fractions scale by the drawn product size. In the example, a slot at x 0.1 with
            // width 0.5 gets left round(97.2) = 97 and width 486.
            photoParams.width = Math.round(slot.width * width);
            photoParams.height = Math.round(slot.height * height);
            photoParams.leftMargin = Math.round(slot.x * width);
            photoParams.topMargin = Math.round(slot.y * height);
            // A third of the slot's shorter side times addImageScale, truncated; a 486x243 slot at
            // scale 1 gives 81.
            photoParams.addImageSize = (int) (Math.min(photoParams.width, photoParams.height) / 3f * slot.addImageScale);
            // The print size the photo must fill, in the template's pixels (one pixel per unit).
            photoParams.pivot = new Point(Math.round(slot.width * template.getWidth()), Math.round(slot.height * template.getHeight()));
            photoParams.pixelsPerUnit = 1;
            // A slot that mirrors another shows that slot's photo.
            DynamicPhoto photo = item.getPhoto(TextUtils.isEmpty(slot.targetSlotId) ? slot.id : slot.targetSlotId);
            if (photo != null) {
                photoParams.localPath = photo.getItemID();
                photoParams.imageMeta = photo.getEditInfo();
                MDCart.MDCartItem cartItem = MDCart.getInstance().getItemByItemID(photo.getItemID());
                if (cartItem != null) {
                    // The uri stays unset when the photo's item is not in MDCart.
                    photoParams.uri = cartItem.getUri();
                }
            }
            // Stored under the slot's own id, even when the photo was looked up by targetSlotId.
            map.put(slot.id, photoParams);
        }
        return map;
    }

    /**
     * Sets only the uri and size; placement is left to the caller, as overlay_layout shows.
     */
    private PCUView.ViewParams productParams(String uri, int width, int height) {
        PCUView.ViewParams params = new PCUView.ViewParams();
        params.uri = uri;
        params.width = width;
        params.height = height;
        return params;
    }

    public ArrayList<String> getPhotoSlotIdList(String templateId, String layoutId) {
        ArrayList<String> ids = new ArrayList<>();
        // Ids come in the layout's slot order; these are the photo keys handed to initView.
        for (PhotoSlot slot : DynamicManager.getInstance().getLayout(templateId, layoutId).getPhotoSlots()) {
            ids.add(slot.id);
        }
        return ids;
    }

    public ArrayList<String> getCaptionSlotIdList(String templateId, String layoutId) {
        ArrayList<String> ids = new ArrayList<>();
        for (CaptionSlot slot : DynamicManager.getInstance().getLayout(templateId, layoutId).getCaptionSlots()) {
            // Caption keys are the slot names.
            ids.add(slot.name);
        }
        return ids;
    }

    /**
     * A caption the user has not moved (still initial) takes the current layout's default caption
     * slot, as a new caption does, so it follows the item when Rotate changes the layout.
     */
    private void placeInitialCaption(DynamicCaption caption, LayoutConfig layout) {
        CaptionSlot slot = layout == null ? null : layout.getDefaultCaptionSlot();
        // Nothing happens for a missing caption, for a layout without a default slot, or for a
        // caption the user has already moved.
        if (caption == null || slot == null || !caption.isInitial()) {
            return;
        }
        try {
            caption.setSlotGeometry(slot);
            caption.setIsReCalculated(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The item is set before init, because init may load and lay out the captions at once.
     */
    public PCUView initView(Activity activity, String templateId, HashMap<String, PCUView.ViewParams> viewParamsMap, ArrayList<String> photoKeys,
                            ArrayList<String> captionKeys, PCUView.ViewOptions viewOptions, PCUView.Listener listener) {
        PCUView pcuView = new PCUView(activity);
        DynamicItem item = DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);
        // The caption is repositioned before setItem, so the view never sees its old slot
        // geometry.
        placeInitialCaption(item.getDefaultCaption(), DynamicManager.getInstance().getLayout(templateId, item.getLayoutId()));
        pcuView.setItem(item);
        pcuView.init(activity, viewParamsMap, photoKeys, captionKeys, viewOptions, listener);
        return pcuView;
    }
}

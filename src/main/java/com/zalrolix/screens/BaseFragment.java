/*
 * Gives upsell fragments two hooks. trackView runs whenever the fragment becomes visible, on
 * resume if it isn't hidden and on each unhide. release runs once its view is destroyed.
 * selectPhoto opens SelectPhotoPicker on the device's photos. On each pick it makes a cart item,
 * records it as the selected one, attaches it to the template's DynamicItem under slotName and
 * reloads that slot in pcuView.
 */
package com.zalrolix.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto;
import com.zalrolix.views.pcuview.PCUPhotoView;
import com.zalrolix.views.pcuview.PCUView;

import java.util.ArrayList;

/**
 * Base of the upsell pages: tracks the page when it shows, releases it when its view goes, and
 * fills a photo slot from the photo picker.
 */
public class BaseFragment extends Fragment {
    /**
     * Left to subclasses; this class neither sets nor reads these fields.
     */
    protected View rootView;
    protected Object releasableObject;
    protected SkuInfo currentSku;

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is still resumed, so it is skipped here and tracked by onHiddenChanged
        // once it is shown.
        if (!isHidden()) {
            trackView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            trackView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release runs after super, once the view hierarchy has been torn down.
        release();
    }

    /**
     * No-op hook for subclasses.
     */
    protected void release() {
    }

    protected void trackView() {
    }

    /**
     * False when there is no product info or it lists no SKUs.
     */
    public boolean hasValidProductInfo() {
        ProductInfo productInfo = MDUpsellManager.getInstance().getProductInfo();
        return productInfo != null && !productInfo.getSkus().isEmpty();
    }

    /**
     * With a smart top margin the banner gets the product's top margin (px).
     */
    public void initBannerTopMargin(ProductInfo productInfo, ImageView bannerImage) {
        // Without a smart top margin, the layout's own margin is left as it is.
        if (!productInfo.useSmartTopmargin()) {
            return;
        }
        // The banner's parent must give it margin layout params, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bannerImage.getLayoutParams();
        lp.topMargin = productInfo.getBannerTopMargin();
        bannerImage.setLayoutParams(lp);
    }

    /**
     * Lets the user pick a photo for slotName of the template's item: the photo goes into MDCart
     * and the item, and pcuView's slot loads it.
     */
    public void selectPhoto(Activity activity, SelectPhotoPicker.PickerMode mode, ViewGroup container, PCUView pcuView,
                            String templateId, String slotName, PCUPhotoView.PhotoLoadingListener listener) {
        // No social sources, the device's photos and no Done button; mode is passed through, so
        // null means multi-choice.
        SelectPhotoPicker.show(activity, false, false, null, mode, false, new SelectPhotoPicker.SelectPhotoPickerListener() {
            @Override
            public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo) {
                // Every photo is accepted, so the picker never shows its refusal dialog here.
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            }

            @Override
            public void photoSelected(String photoKey, Photo photo, Album album, WDFaceResult faceResult) {
                // Each pick makes a new cart item, even when the same photo was picked before.
                MDCart.MDCartItem cartItem = new MDCart.MDCartItem(photo);
                MDCart.getInstance().addItem(cartItem);
                MDUpsellManager.getInstance().setSelectedCartItem(cartItem);

                // The item must already exist for templateId; the photo is linked to slotName
                // through the cart item's id.
                DynamicItem dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);
                dynamicItem.addCartItem(cartItem);
                DynamicPhoto dynamicPhoto = new DynamicPhoto();
                dynamicPhoto.slotName = slotName;
                dynamicPhoto.itemId = cartItem.getItemID();
                dynamicItem.addPhoto(dynamicPhoto);

                PCUView.ViewParams params = new PCUView.ViewParams();
                params.uri = cartItem.getUri();
                // Both params come from the cart item, so the slot shows the same photo the cart
                // holds.
                params.localPath = cartItem.getItemID();
                // The listener passed to selectPhoto is told how the loading goes.
                pcuView.refreshPhoto(slotName, pcuView.mapViewParamsMapData(slotName, params), true, listener);
            }

            @Override
            public void photoUnselected(Photo photo) {
            }

            @Override
            public ArrayList<String> getPreviewList() {
                // Nothing starts out checked, so in single-choice mode any photo can be picked.
                return new ArrayList<>();
            }

            @Override
            public void pickerCancelled() {
            }

            @Override
            public void pickerDismissed(Context context) {
            }
        });
    }
}

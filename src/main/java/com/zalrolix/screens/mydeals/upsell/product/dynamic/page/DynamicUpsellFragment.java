/*
 * Runs one upsell page where the user fills a dynamic product template with photos and captions,
 * picks a quantity and adds the result to the order. When the view is created, it looks up the
 * stored item for its template id and the first SKU of the product info, and publishes both to the
 * shared DynamicManager. It then builds the banner, purchase button, no-thanks link and control
 * layout from the "designer" UI config. Rebuilding the preview (refreshPCUView → postLayoutPcuView
 * → layoutPcuView) waits until banner loading has settled and the content layout has a measured
 * size. Item state is saved to file on pause and when hidden, and a pending cart refresh flag is
 * consumed on the next resume or unhide.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.ImageCacheManager;
import com.zalrolix.core.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;
import com.zalrolix.screens.mydeals.upsell.mc.McTracker;
import com.zalrolix.screens.mydeals.upsell.overlay.OverlayParams;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicViewManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls.AddAnotherClickHandler;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls.ControlLayoutManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.OverlayConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.PhotoSlot;
import com.zalrolix.ui.ColorStateLists;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.LiveBannerView;
import com.zalrolix.views.SizeAndCountPickerDialog;
import com.zalrolix.views.pcuview.PCUPhotoView;
import com.zalrolix.views.pcuview.PCUView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements MDUpsellManager.UpsellPage; several of its callbacks are empty here because this page
 * renders through a PCUView instead.
 */
public class DynamicUpsellFragment extends DynamicFragment implements MDUpsellManager.UpsellPage
{
    private static final String TAG = DynamicUpsellFragment.class.getSimpleName();

    /**
     * Set by doAddOrder and cleanSelectedUpsellItem; the next onResume or onHiddenChanged(false)
     * runs doRemoveOrder once and clears it.
     */
    private boolean needsCartRefresh = false;

    /**
     * Must be set through setTemplateId before the view is created, because onCreateView looks up
     * the stored item by this id and calls getUid on the result.
     */
    private String templateId;
    private LinearLayout dynamicControlLayout;
    protected RelativeLayout bannerLayout;
    private ImageView bannerImage;
    private RelativeLayout contentLayout;
    private AppCompatButton purchaseButton;
    private TextView noThanksText;
    private LinearLayout quantityLayout;
    private TextView quantityText;
    private TextView quantityLabel;
    private TextView quantityName;
    /**
     * Replaced by a new instance on every layoutPcuView call; the photo-click listener reads the
     * current one through this field rather than through its callback argument.
     */
    public volatile PCUView pcuView;

    /**
     * Resolved when the fragment instance is constructed. When null, onCreateView configures no
     * banner, buttons or control layout, and it also never requests a preview layout.
     */
    public DynamicUiConfig uiCell = DynamicManager.getInstance().getUiCell("designer");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host, so attaching to any activity other than MDUpsellTemplateActivity throws
        // ClassCastException.
        this.templateActivity = (MDUpsellTemplateActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // ControlLayoutManager is a singleton, so its state is cleared here before this page goes
        // away.
        ControlLayoutManager.INSTANCE.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the edited item under this page's template id whenever the page leaves the
        // foreground.
        DynamicItemManager.getInstance().saveDynamicItemToFile(this.templateId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Derives the enabled state from the stored item's photos each time the page returns to
        // the foreground.
        updateButtonsEnabled(this.pcuView);

        DynamicItem dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(this.templateId);

        updateQuantityView(dynamicItem);

        ControlLayoutManager.INSTANCE.refreshView(this);

        // Consumes the flag set by doAddOrder or cleanSelectedUpsellItem, so doRemoveOrder runs
        // once per change.
        if (needsCartRefresh) {
            doRemoveOrder();
            needsCartRefresh = false;
        }
    }

    @Override
    protected void release() {
        super.release();
        // Drops the reference held for release and then requests a garbage collection.
        releasableObject = null;

        System.gc();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any exception, for example no stored item for the template id or an empty SKU list, is
        // printed and swallowed, and the remaining steps of that branch are skipped.
        try {
            if (!hidden) {
                updateButtonsEnabled(this.pcuView);

                if (needsCartRefresh) {
                    doRemoveOrder();
                    needsCartRefresh = false;
                }

                // Publishes this page's template id, item uid and first SKU key to the shared
                // DynamicManager again, so the singleton matches this page when it becomes
                // visible.
                DynamicItem dynamicItem = DynamicItemManager.getInstance()
                        .getDynamicItemByTemplateId(this.templateId);
                SkuInfo skuInfo = MDUpsellManager.getInstance()
                        .getProductInfo().getSkus().get(0);
                currentSku = skuInfo;
                DynamicManager.getInstance().setTemplateId(this.templateId);
                DynamicManager.getInstance()
                        .setDynamicItemId(dynamicItem.getUid());
                DynamicManager.getInstance().setSkuKey(skuInfo.getKey());
                // Rebuilds the preview through the Handler and post chain so it is sized from the
                // current content layout.
                refreshPCUView();

                ControlLayoutManager.INSTANCE.refreshView(this);
            } else {
                // A page being hidden saves its item, in the same way onPause does.
                DynamicItemManager.getInstance()
                        .saveDynamicItemToFile(this.templateId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without product info no view is inflated and null is returned.
        if (!hasValidProductInfo())
        {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_upsell_dynamic, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        quantityLayout = rootView.findViewById(R.id.choose_quantity_layout);
        quantityText = rootView.findViewById(R.id.choose_quantity);
        quantityLabel = rootView.findViewById(R.id.choose_quantity_text);
        quantityName = rootView.findViewById(R.id.choose_quantity_name);

        noThanksText = rootView.findViewById(R.id.txt_nothanks);

        contentLayout = rootView.findViewById(R.id.layout_content);
        purchaseButton = rootView.findViewById(R.id.button_purchase);
        dynamicControlLayout = rootView.findViewById(R.id.dynamic_control_layout);
        bannerLayout = rootView.findViewById(R.id.banner_layout);
        bannerImage = rootView.findViewById(R.id.image_banner);

        // The same lookups and publishing as onHiddenChanged; a missing item makes getUid throw,
        // because nothing here catches it.
        DynamicItem dynamicItem = DynamicItemManager.getInstance()
                .getDynamicItemByTemplateId(this.templateId);
        SkuInfo skuInfo = MDUpsellManager.getInstance()
                .getProductInfo().getSkus().get(0);
        currentSku = skuInfo;
        DynamicManager.getInstance().setTemplateId(this.templateId);
        DynamicManager.getInstance().setDynamicItemId(dynamicItem.getUid());
        DynamicManager.getInstance().setSkuKey(skuInfo.getKey());

        if (this.uiCell != null) {
            // loadBanner calls refreshPCUView itself once its branch settles, so the preview is
            // only laid out here directly when the banner is hidden.
            if (this.uiCell.banner.visible) {
                loadBanner();

            } else {
                this.bannerImage.setVisibility(View.GONE);
                refreshPCUView();
            }
            if (this.uiCell.ctaButton.visible) {
                this.purchaseButton.setVisibility(View.VISIBLE);
                this.purchaseButton
                        .setText(this.uiCell.ctaButton.text);
                // The tint list pairs the configured CTA color with the disabled color resource,
                // so the button's look follows its enabled state.
                if (!TextUtils.isEmpty(this.uiCell.ctaButton.color)) {
                    ViewCompat.setBackgroundTintList(this.purchaseButton,
                            ColorStateLists.createColorStateList(
                                    ScreenUtils.colorWithHexString(
                                            this.uiCell.ctaButton.color),
                                    this.templateActivity.getResources()
                                            .getColor(
                                                    R.color.pcu_button_disable)));
                }
                // Starts disabled; updateButtonsEnabled turns it on once the stored item has at
                // least one photo.
                this.purchaseButton.setEnabled(false);
                this.purchaseButton.setOnClickListener(this::onPurchaseClicked);
            } else {
                this.purchaseButton.setVisibility(View.GONE);
            }
            if (this.uiCell.noThanks.visible) {
                this.noThanksText.setVisibility(View.VISIBLE);
                this.noThanksText.setTextColor(ScreenUtils.colorWithHexString(
                        this.uiCell.noThanks.color));
                this.noThanksText.setText(this.uiCell.noThanks.text);
                // setFlags replaces every paint flag with the underline flag alone, so
                // antialiasing has to be switched back on in the next step.
                this.noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                this.noThanksText.getPaint().setAntiAlias(true);
                this.noThanksText.setOnClickListener(this::onNoThanksClicked);
            } else {
                // INVISIBLE rather than GONE keeps the link's space in the layout.
                this.noThanksText.setVisibility(View.INVISIBLE);
            }
            ControlLayoutManager.INSTANCE.initDynamicControlLayout(this,
                    this.uiCell, this.dynamicControlLayout, null);
        }

        updateQuantityView(dynamicItem);

        return rootView;
    }

    /**
     * The purchase flow runs only when no caption warning dialog was shown; otherwise the user is
     * pointed to text editing first.
     */
    private void onPurchaseClicked(View v) {
        if (!showEditWarningIfNeeded())
            AddAnotherClickHandler.INSTANCE.onClick(this);
    }

    /**
     * A confirmation dialog is shown when a cart item is already selected or any dynamic order
     * item has been added; otherwise the upsell is refused immediately.
     */
    private void onNoThanksClicked(View v) {
        if (this.templateActivity == null)
            return;

        if ((MDUpsellManager.getInstance().getSelectedCartItem() != null)
                || (DynamicItemManager.getInstance().getAddedOrderItems()
                        .size() > 0))
            this.templateActivity.showCancelDlg();
        else
            this.templateActivity.refuseUpsell();
    }

    /**
     * Label text is quantity plus the PCU's plural or singular name, and the integer goes into the
     * tag that the picker and doAddOrder read. The item's quantity is looked up by its own SKU
     * key, or by the current SKU key when it has none. Example: a stored 3 shows "3 " plus
     * pluralName, while a stored 0 is shown as "1 " plus singularName with tag 1. Without a PCU
     * entry only the number and a space appear.
     */
    private void updateQuantityView(DynamicItem dynamicItem)
    {
        DynamicManager.PcuEntry info = DynamicManager.getInstance().getDynamicPCU();

        if (dynamicItem != null)
        {
            int quantity = dynamicItem
                    .getQuantity(TextUtils.isEmpty(dynamicItem.getSkuKey()) ? currentSku.getKey() : dynamicItem.getSkuKey());
            if (0 == quantity) {
                quantity = 1;
            }
            quantityText.setText(
                    quantity + " " + (info != null ? (quantity > 1) ? info.pluralName : info.singularName : ""));
            quantityText.setTag(quantity);
        }
        else {
            quantityText.setText("1 " + (info != null ? info.singularName : ""));
            quantityText.setTag(1);
        }
        // The listener captures this particular item and PCU entry, so a later pick writes to the
        // item that was current when the view was last updated.
        quantityLayout.setOnClickListener(v -> showQuantityPicker(info, dynamicItem, v));
        // Visibility changes only when there is a UI config with a "qty_picker" element.
        // Otherwise the layout's own visibility stays.
        if (this.uiCell != null && this.uiCell.elements.containsKey("qty_picker")) {
            quantityLayout.setVisibility(Objects.requireNonNull(this.uiCell.elements.get("qty_picker")).visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the count picker seeded with the tag value; onQuantityPicked receives the result.
     */
    private void showQuantityPicker(DynamicManager.PcuEntry info, DynamicItem dynamicItem, View v) {
        SizeAndCountPickerDialog fragment = new SizeAndCountPickerDialog();
        fragment.setResultListener((newQuantity, options) -> onQuantityPicked(info, dynamicItem, newQuantity, options));
        Bundle dialogParams = new Bundle();
        // The tag always holds an Integer set by updateQuantityView or onQuantityPicked, so its
        // string form parses back to the displayed count.
        dialogParams.putInt("count", Integer.parseInt(this.quantityText.getTag().toString()));
        dialogParams.putString("type", "count");
        fragment.setArguments(dialogParams);
        fragment.setDialogTitle(AppConfig.getApplication().getString(R.string.TXT_UPSELL_QUANTITY));
        fragment.show(getFragmentManager(), "SizeAndCountPickerDialog");
    }

    /**
     * Updates the label and tag in the same format as updateQuantityView. It stores the count
     * through the one-argument setter when the item already has a SKU key, and otherwise keyed by
     * the current SKU's key.
     */
    private void onQuantityPicked(DynamicManager.PcuEntry info, DynamicItem dynamicItem, int newQuantity, String options) {
        quantityText.setText(
                newQuantity + " " + ((info != null) ? (newQuantity > 1) ? info.pluralName : info.singularName : ""));
        quantityText.setTag(newQuantity);
        if (!TextUtils.isEmpty(dynamicItem.getSkuKey())) {
            dynamicItem.setQuantity(newQuantity);
        } else {
            dynamicItem.setQuantity(this.currentSku.getKey(), newQuantity);
        }
    }

    /**
     * Rebuilds the preview inside the content layout at the given size. It picks the overlay,
     * converts it to OverlayParams, asks DynamicViewManager for per-slot view params and slot id
     * lists, then creates a fresh PCUView wired to this fragment. A zero size (layout not measured
     * yet) returns without touching anything.
     */
    private void layoutPcuView(int parentWidth, int parentHeight) {
        if ((parentWidth <= 0) || (parentHeight <= 0)) {
            return;
        }
        this.contentLayout.getLayoutParams().width = parentWidth;
        this.contentLayout.getLayoutParams().height = parentHeight;
        // Old children are removed first, so repeated refreshes leave a single PCUView; if the
        // lookups below fail, the area stays empty.
        this.contentLayout.removeAllViews();

        DynamicItem dynamicItem = DynamicItemManager.getInstance()
                .getDynamicItemByTemplateId(this.templateId);
        DynamicTemplate dynamicTemplate = DynamicManager.getInstance()
                .getTemplate(this.templateId);
        LayoutConfig layoutDetail = DynamicManager.getInstance()
                .getLayout(dynamicItem.getTemplateId(), dynamicItem.getLayoutId());
        if ((dynamicTemplate == null) ||
                (layoutDetail == null)) {
            return;
        }
        int templateWidth = dynamicTemplate.getWidth();
        int templateHeight = dynamicTemplate.getHeight();

        OverlayConfig overlayCell = null;
        // The layout's named overlay wins; otherwise an overlay is chosen by the template's width
        // and height.
        if (!TextUtils.isEmpty(layoutDetail.getOverlay())) {
            overlayCell = DynamicManager.getInstance().getOverlay(layoutDetail
                    .getOverlay());
        } else {
            overlayCell = DynamicManager.getInstance().getOverlay(templateWidth,
                    templateHeight);
        }

        String overlayId = overlayCell.id;
        OverlayParams overlayParams = new OverlayParams();
        overlayParams.width = overlayCell.width;
        overlayParams.height = overlayCell.height;
        // RectF takes left, top, right, bottom in that order, matching the overlay's edge fields.
        overlayParams.bounds = new RectF(overlayCell.left, overlayCell.top,
                overlayCell.right, overlayCell.bottom);
        overlayParams.extra = overlayCell.extra;

        HashMap<String, PCUView.ViewParams> viewParamsMap = DynamicViewManager.getInstance()
                .getViewParamsMap(this.templateId, overlayId, parentWidth,
                        parentHeight, overlayParams);
        ArrayList<String> photoSlotIds = DynamicViewManager.getInstance()
                .getPhotoSlotIdList(dynamicItem.getTemplateId(),
                        dynamicItem.getLayoutId());
        ArrayList<String> captionSlotIds = DynamicViewManager.getInstance()
                .getCaptionSlotIdList(dynamicItem.getTemplateId(),
                        dynamicItem.getLayoutId());

        PCUView.ViewOptions viewOptions = new PCUView.ViewOptions(true, true,
                true, true);
        this.pcuView = DynamicViewManager.getInstance().initView(getActivity(),
                this.templateId, viewParamsMap, photoSlotIds, captionSlotIds,
                viewOptions, new PCUView.Listener() {
                    @Override
                    public void onLoadingStarted(PCUView pcuView) {
                        // The new view is made editable and touchable as soon as loading starts.
                        pcuView.setEditable(true);
                        pcuView.setEnabled(true);
                        pcuView.enableTouch(true);
                    }

                    @Override
                    public void onLoadingComplete(PCUView pcuView) {
                        // Button state is checked again once the preview has loaded its content.
                        DynamicUpsellFragment.this.updateButtonsEnabled(pcuView);
                    }

                    @Override
                    public void onLoadingFailed(PCUView pcuView) {
                    }

                    @Override
                    public void onImageChanged(PCUView pcuView, String photoId, MDPhotoEditHelper info) {
                        // Edits to a photo are stored in relative form on the matching item photo;
                        // ids with no stored photo are ignored.
                        DynamicPhoto dynamicPhoto = dynamicItem.getPhoto(photoId);
                        if (dynamicPhoto != null) {
                            dynamicPhoto.setEditInfo(info.getRelativeMeta());
                        }
                    }

                    @Override
                    public void onClickCaption(PCUView pcuView, String captionId) {
                        // Caption taps open text editing only after at least one photo is in the
                        // preview.
                        if ((TextUtils.isEmpty(captionId)) ||
                                (!pcuView.isPhotoAdded())) {
                            return;
                        }
                        DynamicUpsellFragment.this.templateActivity.jumpToTextEdit(
                                DynamicUpsellFragment.this.getTemplateId(), 0);
                    }

                    @Override
                    public void onClickPhoto(PCUView pcuView, String photoId) {
                        // Stops at the first slot whose id matches; if that slot names a
                        // targetSlotId, the picker fills that slot instead. Example: tapping "a"
                        // where slot "a" has targetSlotId "b" selects a photo for "b", while a
                        // match with an empty target keeps "a".
                        String slotName = photoId;

                        // a matching slot may redirect the selection to another slot id
                        for (PhotoSlot photoSlot : layoutDetail.getPhotoSlots()) {
                            if (TextUtils.equals(photoId, photoSlot.id)) {
                                if (!TextUtils.isEmpty(photoSlot.targetSlotId)) {
                                    slotName = photoSlot.targetSlotId;
                                }
                                break;
                            }
                        }

                        // Single-choice picker that rejects duplicates; the loading callbacks
                        // passed here do nothing.
                        DynamicUpsellFragment.this
                                .selectPhoto(getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE, DynamicUpsellFragment.this.contentLayout, DynamicUpsellFragment.this.pcuView, DynamicUpsellFragment.this.templateId, slotName, new PCUPhotoView.PhotoLoadingListener() {
                                    @Override
                                    public void onPhotoLoadingStarted(PCUPhotoView photoView) {
                                    }

                                    @Override
                                    public void onPhotoLoadingFailed(PCUPhotoView photoView) {
                                    }

                                    @Override
                                    public void onPhotoLoadingComplete(PCUPhotoView photoView) {
                                    }
                                });
                    }
                });
        // The new view becomes the only child of the content layout.
        this.contentLayout.addView(this.pcuView);
    }

    /**
     * Sets the banner margin, then chooses between an image banner and a live banner from the URL
     * ending. Every branch shown ends in refreshPCUView, except that the image branch refreshes
     * only from its completion callback.
     */
    private void loadBanner(){
        initBannerTopMargin(MDUpsellManager.getInstance().getProductInfo(), bannerImage);

        String imageUrl = MDUpsellManager.getInstance().getProductInfo().getBannerUrl();

        if (!TextUtils.isEmpty(imageUrl)) {
            // The check is case-sensitive and tests only the final characters, so "x.PNG" or a URL
            // with a query string takes the live-banner path.
            if (!imageUrl.endsWith("jpg") && !imageUrl.endsWith("jpeg") && !imageUrl.endsWith("png")) {
                // live banner
                String bannerUrl = "";
                JSONObject attributes = null;
                // Example: ".../banner_designer" becomes ".../banner" in the add-another workflow
                // or for normal products, and ".../banner_free" for a free product. The matching
                // cached JSON, "normal" or "free", is used when present.
                if (DynamicManager.getInstance().isAddAnotherWorkflow()) {
                    bannerUrl = imageUrl.replace("_designer", "");
                    attributes = DynamicManager.getInstance().getBannerJsons().get("normal");
                } else if (DynamicManager.getInstance().isFreeProduct()) {
                    bannerUrl = imageUrl.replace("_designer", "_free");
                    attributes = DynamicManager.getInstance().getBannerJsons().get("free");
                } else {
                    bannerUrl = imageUrl.replace("_designer", "");
                    attributes = DynamicManager.getInstance().getBannerJsons().get("normal");
                }

                // Cached attributes build the live banner immediately; otherwise its JSON is
                // fetched from the derived URL.
                if (attributes != null) {
                    // get attributes from dynamicManager
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    LiveBannerView bannerView = new LiveBannerView(getContext());
                    bannerImage.setVisibility(View.GONE);
                    bannerView.updateBannerTitle(attributes);
                    bannerView.setLayoutParams(layoutParams);
                    bannerLayout.addView(bannerView);
                    refreshPCUView();
                } else {
                    // The banner only appears when the response has a "value" object; the preview
                    // is refreshed on both success and failure, and onFinish does nothing.
                    ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl), new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // A null context means the fragment is no longer attached, so no
                            // banner view is built, but the preview refresh below still runs.
                            if (getContext() != null) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                LiveBannerView bannerView = new LiveBannerView(getContext());
                                if (data != null) {
                                    JSONObject value = data.optJSONObject("value");
                                    if (value != null) {
                                        bannerImage.setVisibility(View.GONE);
                                        bannerView.updateBannerTitle(value);
                                        bannerView.setLayoutParams(layoutParams);
                                        bannerLayout.addView(bannerView);
                                    }
                                }
                            }
                            refreshPCUView();
                        }

                        @Override
                        public void onFailure(String message) {
                            refreshPCUView();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }

            } else {
                // image banner
                ImageCacheManager.getInstance().loadImage(imageUrl, bannerImage, new ImageCacheManager.LoadingListener() {
                    @Override
                    public void onLoadingCompleted(String imageUri, View view, Bitmap loadedImage) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        if (loadedImage != null) {
                            // Scales to the full screen width while keeping the aspect ratio,
                            // multiplying before dividing to keep integer precision. Example:
                            // 1080-pixel screen and a 600×200 image give a height of 1080*200/600
                            // = 360.
                            layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
                            layoutParams.height = (ScreenUtils.getScreenWidth(getActivity()) * loadedImage.getHeight()) / loadedImage.getWidth();
                        }
                        view.setLayoutParams(layoutParams);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);

                        // The preview is laid out only after the banner's final height is set, so
                        // it measures the remaining space.
                        refreshPCUView();
                    }
                });
            }
        } else {
            refreshPCUView();
        }
    }

    @Override
    protected void trackView() {
        // Reports the design view to both tracking calls under the "design_dynamic" name.
        McTracker.ampTrackMcMenuDesignView();
        McTracker.trackMcMenuDesignView("design_dynamic");
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Second hop of the refresh chain: it runs once the content layout's queue is processed, when
     * its width and height reflect the current layout.
     */
    private void postLayoutPcuView() {
        this.contentLayout.post(this::layoutPcuViewFromContent);
    }

    private void layoutPcuViewFromContent() {
        layoutPcuView(this.contentLayout.getWidth(), this.contentLayout.getHeight());
    }

    /**
     * Entry point of the refresh chain. The no-argument Handler binds to the calling thread's
     * Looper, so this needs a Looper thread.
     */
    public void refreshPCUView() {
        new Handler().post(this::postLayoutPcuView);
    }

    /**
     * Enables the quantity controls and purchase button only when the stored item has at least one
     * photo; a missing item or empty photo list disables them all.
     */
    private void updateButtonsEnabled(View pcuView) {
        DynamicItem dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(this.templateId);
        boolean enabled = false;
        if ((dynamicItem != null) && (dynamicItem.getPhotos() != null) && (!dynamicItem.getPhotos().isEmpty())) {
            enabled = true;
        }
        this.quantityText.setEnabled(enabled);
        this.quantityLabel.setEnabled(enabled);
        this.quantityLayout.setEnabled(enabled);
        this.purchaseButton.setEnabled(enabled);
    }

    /**
     * Returns true only when it has shown the dialog: the layout has caption slots, the default
     * caption slot has default text, and the item's default caption has not been edited. Any
     * exception while building the dialog, such as a missing PCU entry, is printed, and the method
     * returns false so the purchase proceeds.
     */
    private boolean showEditWarningIfNeeded()
    {
        DynamicItem dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(this.templateId);
        LayoutConfig layoutDetail = DynamicManager.getInstance().getLayout(dynamicItem.getTemplateId(),
                dynamicItem.getLayoutId());

        if ((layoutDetail != null) && (layoutDetail.getCaptionSlots() != null) && (layoutDetail.getCaptionSlots().size() > 0))
        {
            boolean hasCaption = !TextUtils.isEmpty(layoutDetail.getDefaultCaptionSlot().defaultText);

            if ((!dynamicItem.getDefaultCaption().isEdit()) && (hasCaption))
            {
                try {
                    String message = String.format(getString(R.string.TXT_DYNAMIC_WARNING_TXT_EDIT), DynamicManager.getInstance().getDynamicPCU().singularName);
                    AlertDialog dialog = new AlertDialog.Builder(this.templateActivity).setMessage(message)
                            .setNegativeButton(R.string.TXT_MASK_EDIT_TEXT, this::onEditTextDialogClick).create();
                    // AlertDialog buttons exist only once the dialog is shown, so the negative
                    // button is colored in the show listener.
                    dialog.setOnShowListener(di -> styleDialogButton(dialog, di));
                    dialog.show();

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Opens text editing for this template at index 0 and then closes the warning.
     */
    private void onEditTextDialogClick(DialogInterface dialog, int i)
    {
        this.templateActivity.jumpToTextEdit(getTemplateId(), 0);
        dialog.dismiss();
    }

    private void styleDialogButton(AlertDialog dialog, DialogInterface di) {

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Empty for this page; the preview and its controls are built in layoutPcuView instead.
     */
    @Override
    public void initOverlayControls(ViewGroup vg, OverlayParams overlayParams, int texBottomMargin, int parentWidth, int parentHeight) {}


    /**
     * Empty; the purchase button state comes from updateButtonsEnabled.
     */
    @Override
    public void checkoutEnable(boolean bEnable){}


    /**
     * Empty; photos are shown inside the PCUView preview.
     */
    @Override
    public void displayPhoto(SkuInfo skuInfo, Bitmap bitmap, ViewGroup vg, ViewGroup.LayoutParams lp, ImageTouchView imageView, boolean bMaskLoaded) {}

    /**
     * Both bodies are empty, so doRemoveOrder currently only clears the upsell listener.
     */
    public void updateAddToOrderButton() {}

    public void updateNothanksContinueButton() {}

    /**
     * Reads the quantity from the label tag and refuses when the stored item has no photos.
     * Otherwise it stamps the item with DynamicManager's SKU key and template id, keeping the
     * item's layout id, sets the quantity, and adds the item to the orders. It then updates the
     * activity's cart count and flags a cart refresh for the next resume or unhide.
     */
    @Override
    public boolean doAddOrder() {
        int newQuantity = Integer.parseInt(this.quantityText.getTag().toString());
        DynamicItem dynamicItem = DynamicItemManager.getInstance().getDynamicItemByTemplateId(this.templateId);

        if ((dynamicItem == null) || (dynamicItem.getPhotos() == null) ||
                (dynamicItem.getPhotos().isEmpty())) {
            return false;
        }
        dynamicItem.setSkuKey(DynamicManager.getInstance().getSkuKey());
        dynamicItem.setTemplateId(DynamicManager.getInstance().getTemplateId(), dynamicItem.getLayoutId());
        dynamicItem.setQuantity(newQuantity);
        DynamicItemManager.getInstance().addToOrders(dynamicItem);

        this.templateActivity.updateCartItemQuantity();

        this.needsCartRefresh = true;
        return true;
    }

    /**
     * Runs when the refresh flag is consumed; the two update calls are empty, and the clean
     * listener is set to null.
     */
    public void doRemoveOrder() {
        updateAddToOrderButton();
        updateNothanksContinueButton();
        MDUpsellManager.getInstance().setCleanChoseUpsellListener(null);
    }

    @Override
    public void cleanSelectedUpsellItem() {
        this.needsCartRefresh = true;
    }
}

/*
 * Starts the dynamic upsell for one product type. Before the base activity is created, it fixes
 * the type, loads the bundled config into the template, dynamic and upsell singletons, and picks
 * the lowest-sorted template and the first SKU. It then hosts the designer and the text editor in
 * one container and swaps them by hide and show. Size choice, acceptance and refusal all end in
 * postChoice and goNext.
 */
package com.zalrolix.screens.mydeals.upsell.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.zalrolix.UserSession;
import com.zalrolix.mydeals.R;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.UpsellType;
import com.zalrolix.screens.mydeals.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicTextFragment;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplateManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dynamic upsell: the designer (DynamicUpsellFragment) and its text editor
 * (DynamicTextFragment), on the product the intent names.
 */
public class MDUpsellTemplateActivity extends MDBasePCUActivity {
    /**
     * Fragment tags let onCreate find fragments the system restored after recreation instead of
     * adding duplicates.
     */
    private static final String TAG_DESIGN = "design";
    private static final String TAG_TEXT = "text";

    private DynamicUpsellFragment upsellFragment;
    private DynamicTextFragment textFragment;
    private Button checkoutBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Serializable product = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
        if (product != null) {
            // The product this upsell was opened for is the session's upsell from now on.
            UserSession.getInstance().setUpSellType((UpsellType) product);
        }
        // Read back from the session, so when the intent carries no product, the type from an
        // earlier upsell is used.
        upsellType = UserSession.getInstance().getUpSellType();
        // The designer reads the PCU's UI config when constructed (a recreated activity constructs
        // it in super.onCreate) and the template's item when its view is created.
        loadUpsellConfig();
        String templateId = getFirstTemplateId();
        // Defaults the order to the product's first SKU; this needs the config to have loaded and
        // to list at least one SKU.
        SkuInfo sku = MDUpsellManager.getInstance().getProductInfo().getSkus().get(0);
        DynamicManager.getInstance().setSkuKey(sku.getKey());
        DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upsell_template);
        checkoutBtn = findViewById(R.id.button_checkout);

        upsellFragment = (DynamicUpsellFragment) getSupportFragmentManager().findFragmentByTag(TAG_DESIGN);
        // A new designer is added only when none was restored; commit is asynchronous, so the
        // fragment attaches after onCreate returns.
        if (upsellFragment == null) {
            upsellFragment = new DynamicUpsellFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.upsell_fragment_container, upsellFragment, TAG_DESIGN).commit();
        }
        upsellFragment.setTemplateId(templateId);
        textFragment = (DynamicTextFragment) getSupportFragmentManager().findFragmentByTag(TAG_TEXT);
        if (textFragment != null && textFragment.isHidden()) {
            // A restored editor that was closed would set up its Done button and menu again: it
            // is dropped, and the next edit adds a new one.
            getSupportFragmentManager().beginTransaction().remove(textFragment).commitNow();
            textFragment = null;
        }
        if (textFragment != null) {
            textFragment.setTemplateId(templateId);
        }
        // Replaces any page registered before, so cleanInstanceState reaches this activity's
        // designer.
        MDUpsellManager.getInstance().setCleanChoseUpsellListener(upsellFragment);
    }

    private void loadUpsellConfig() {
        try (InputStream in = getAssets().open("upsell/dynamic_config.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            DynamicTemplateManager.getInstance().parseJSON(json);
            // The dynamic PCU and the product entry are both keyed by upsellType.name(), so the
            // type must be set before this runs.
            DynamicManager.getInstance().setDynamicPCU(upsellType.name());
            MDUpsellManager.getInstance().setProductInfo(new ProductInfo(json.getJSONObject("product_info").getJSONObject(upsellType.name())));
        } catch (IOException | JSONException e) {
            // Errors are only printed; MDUpsellManager then keeps whatever product it held before
            // this call.
            e.printStackTrace();
        }
    }

    /**
     * The PCU's template that sorts first.
     */
    private String getFirstTemplateId() {
        DynamicTemplate first = null;
        for (DynamicTemplate template : DynamicTemplateManager.getInstance().getAllDynamicTemplates().get(upsellType.name()).values()) {
            // Strict less-than keeps the earliest of equal sort indexes in the map's iteration
            // order; with indexes 3, 1 and 1, the first template with 1 is chosen. The map for
            // this type must hold at least one template.
            if (first == null || template.getSortIndex() < first.getSortIndex()) {
                first = template;
            }
        }
        return first.getTemplateId();
    }

    public void jumpToTextEdit(String templateId, int index) {
        // The designer is hidden, not removed, so its state survives while the text editor is
        // shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(upsellFragment);
        if (textFragment == null) {
            textFragment = new DynamicTextFragment();
            // The first edit adds the editor; later edits show the one kept in textFragment.
            transaction.add(R.id.upsell_fragment_container, textFragment, TAG_TEXT);
        } else {
            transaction.show(textFragment);
        }
        textFragment.setTemplateId(templateId);
        transaction.commit();
    }

    public void jumpToDesign(String templateId) {
        checkoutBtn.setVisibility(View.GONE);
        // Valid only after jumpToTextEdit, since textFragment must be non-null to be hidden.
        getSupportFragmentManager().beginTransaction().hide(textFragment).show(upsellFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // While the editor is visible it gets the back press; otherwise the base activity handles
        // it.
        if (textFragment != null && !textFragment.isHidden()) {
            textFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Size selection: the chosen SKU is the one the item is ordered under.
     */
    public void jumpToSize(String templateId) {
        List<SkuInfo> skus = MDUpsellManager.getInstance().getProductInfo().getSkus();
        String[] keys = new String[skus.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = skus.get(i).getKey();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.TXT_UPSELL_SIZE)
                .setItems(keys, (dialog, which) -> {
                    // Set before doAddOrder runs; when doAddOrder returns false, the dialog closes
                    // without moving on and the user stays on the designer.
                    DynamicManager.getInstance().setSkuKey(keys[which]);
                    if (upsellFragment.doAddOrder()) {
                        gotoNext();
                    }
                })
                .show();
    }

    public void gotoNext() {
        // Records get_app before moving on with goNext(false); refuseUpsell records no_thanks and
        // passes true.
        postChoice(upsellType, "get_app");
        goNext(false);
    }

    public void refuseUpsell() {
        postChoice(upsellType, "no_thanks");
        goNext(true);
    }

    public void showCancelDlg() {
        // Leave counts as refusing the upsell; Stay has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.TXT_UPSELL_CANCEL_MESSAGE)
                .setPositiveButton(R.string.TXT_UPSELL_CANCEL_LEAVE, (dialog, which) -> refuseUpsell())
                .setNegativeButton(R.string.TXT_UPSELL_CANCEL_STAY, null)
                .show();
    }

    public Button getCheckoutBtn() {
        return checkoutBtn;
    }

    public void checkoutEnable(boolean enable) {
        checkoutBtn.setEnabled(enable);
    }

    public void updateCartItemQuantity() {
        // Shows the number of order items DynamicItemManager has added, formatted into
        // TXT_UPSELL_CART_COUNT.
        getSupportActionBar().setSubtitle(getString(R.string.TXT_UPSELL_CART_COUNT, DynamicItemManager.getInstance().getAddedOrderItems().size()));
    }
}

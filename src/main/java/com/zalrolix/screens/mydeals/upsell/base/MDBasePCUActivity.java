/*
 * Base screen for the upsell flow. On creation it reads whether it was opened from MyDeals and
 * which order it belongs to, puts the MDUpsellManager singleton into upsell mode for that source,
 * and, when not opened from MyDeals, may show the PCA dialog. The isResumed flag follows onResume
 * and onPause. goNext leaves the flow by one of two routes picked by that same fromMyDeals flag.
 * postChoice turns an upsell type into a short code and reports the user's choice to one of two
 * tracking endpoints, picked by the app name; the reply is only logged.
 */
package com.zalrolix.screens.mydeals.upsell.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alnoro.wrenda.commonlibrary.api.ApiManager;
import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.MyDealsNavigator;
import com.zalrolix.UserSession;
import com.zalrolix.pca.PcaDialog;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.UpsellSource;
import com.zalrolix.screens.mydeals.upsell.UpsellType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base activity for MyDeals upsell activities
 */
public class MDBasePCUActivity extends MDActivity {
    /**
     * Default product for the screen; it is protected, so a subclass can assign another type.
     */
    protected UpsellType upsellType = UpsellType.PHOTOBOOK;

    protected boolean fromMyDeals;
    protected String orderId;
    /**
     * True between onResume and onPause. It is public, so other code can check whether the screen
     * is in the foreground.
     */
    public boolean isResumed = false;
    public boolean isDialogShown = false;
    public boolean isChoiceMade = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            fromMyDeals = getIntent().getBooleanExtra("INTENT_PARAM_FROM_MYDEALS", false);
            orderId = getIntent().getStringExtra("INTENT_PARAM_ORDER_ID"); //mydeals order id.
        }

        // enter upsell mode
        MDUpsellManager.getInstance().enterUpsellMode(fromMyDeals ? UpsellSource.NORMAL_DEALS : UpsellSource.NORMAL_POST_PCU, orderId);

        // The dialog appears only on the post-PCU path. The extra defaults to true, so the dialog
        // appears unless a caller passes false.
        if (!fromMyDeals) {
            if (getIntent().getBooleanExtra("INTENT_PARAM_SHOW_DIALOG", true)) {
                showPCAWindow();
            }
        }
    }

    protected void showPCAWindow() {
        PcaDialog.showWindow(this);
    }

    /**
     * When not opened from MyDeals, backToApp true is reported as NO_THANKS and false as GET_APP.
     * When opened from MyDeals, the activity just finishes. Any exception is printed and
     * swallowed, so the screen stays open if navigation fails.
     */
    protected void goNext(boolean backToApp) {
        try {
            if (!fromMyDeals) {
                MyDealsNavigator.myDealsBack(MyDealsNavigator.PcaSource.PCA,
                        backToApp ? MyDealsNavigator.PcaAction.NO_THANKS : MyDealsNavigator.PcaAction.GET_APP);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Each UpsellType in the switch maps to a short code, and the GIF variants share their base
     * product's code. For example, PHOTOTILES_GIF gives "pt", but GIFT_GIF keeps its own
     * "gift_gif".
     */
    protected void postChoice(UpsellType choiceType, String choice) {

        String pcaType = null;

        switch (choiceType) {
            case PHOTOBOOK_GIF:
            case PHOTOBOOK:
                pcaType = "pb";
                break;

            case PHOTOTILES_GIF:
            case PHOTOTILE:
                pcaType = "pt";
                break;

            case FC:
                pcaType = "fc";
                break;
            case GIFT:
                pcaType = "gift";
                break;
            case GIFT_GIF:
                pcaType = "gift_gif";
                break;
            case GIFT_VIDEO:
                pcaType = "gift_video";
                break;

            case INK:
                pcaType = "ink";
                break;

            default:
                break;
        }

        // Types outside the switch leave pcaType null, so nothing is sent for them.
        if (pcaType == null) {
            return;
        }

        // Reads back the source that onCreate gave to enterUpsellMode. Any other value leaves the
        // source field empty.
        UpsellSource fromPage = MDUpsellManager.getInstance().getMdUpsellFrom();
        String source = "";
        switch (fromPage) {
            case NORMAL_DEALS:
                source = "mydeals";
                break;
            case NORMAL_POST_PCU:
                source = "pca";
                break;
            default:
                break;
        }

        // Only the second branch below sends this map. The first branch passes pcaType, the
        // auto-login hash and the choice straight to the endpoint.
        HashMap<String, Object> params = new HashMap<>();
        // The session key is sent only when one is present.
        if (!TextUtils.isEmpty(AppConfig.getSessionKey())) {
            params.put("login_hash", AppConfig.getSessionKey());
        }
        params.put("pca_type", pcaType);
        params.put("choice_type", choice);
        params.put("event_type", choice); /* same as choice type */
        params.put("orig_order", MDUpsellManager.getInstance().getOriginalOrderId());
        params.put("source", source);

        // The app name decides which endpoint gets the report. App names not listed send nothing.
        switch (AppConfig.getAppName()) {
            case Postagram:
            case FPCards:
            case InkCards:

                ApiClient.request(
                        ApiClient.getService(FPApiStores.class).trackingPCUChoice(pcaType, UserSession.getInstance().getAutoLoginHash(), choice),
                        new ApiCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject s) {
                                Log.d("UPDATE_CUSTOM_TYPE", "SUCCESS");
                            }

                            @Override
                            public void onFailure(String msg) {
                                Log.d("UPDATE_CUSTOM_TYPE", "FAILED" + msg);
                            }

                            @Override
                            public void onFinish() {
                            }
                        }
                );

                break;
            case PhotoTitles:
            case PhotoBooks:
            case FreePrints:
            case EasyTitle:
                ApiManager.getInstance().trackingFPAPCUChoice(params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject s) {
                        Log.d("UPDATE_CUSTOM_TYPE", "SUCCESS");
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("UPDATE_CUSTOM_TYPE", "FAILED" + msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
                break;
            default:
                break;
        }
    }
}

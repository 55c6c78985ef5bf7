/*
 * Fetches the server config once, when the singleton is made, and keeps it for the run. A
 * successful load broadcasts ACTION_PROMO_OVERLAY if a promo is present, so a screen that called
 * showPromoOverlayDialog too early can call it again. isSquareBookOn and the promo read the same
 * config object.
 */
package com.zalrolix.wrenda.utilities.networking;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.zalrolix.wrenda.PurpleRainApp;
import com.zalrolix.wrendaes.R;

import org.json.JSONObject;

/**
 * The app config from GET /app/config: {"square_book_on": bool, "promo_overlay": {"title", "message"}}.
 * Loaded on first use; when it holds a promo overlay, ACTION_PROMO_OVERLAY is broadcast
 * (locally) so the start screen can show it.
 */
public class AppConfigManager {
    public static final String ACTION_PROMO_OVERLAY = "promo_overlay";
    private static final String TAG = AppConfigManager.class.getSimpleName();
    private static AppConfigManager sInstance;

    /**
     * Null until a request succeeds. After a failure, nothing retries until the next
     * showPromoOverlayDialog call.
     */
    private JSONObject config;
    private boolean loading;
    /**
     * Never cleared, so once a promo has been shown, no later call in this process shows it again,
     * even after it is closed.
     */
    private AlertDialog promoDialog;
    /**
     * Set together with promoDialog, so it is non-null whenever promoDialog is.
     */
    private Activity promoActivity;

    public static synchronized AppConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfigManager();
            sInstance.load();
        }
        return sInstance;
    }

    private void load() {
        loading = true;
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).getAppConfig(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                config = data;
                if (config.optJSONObject("promo_overlay") != null) {
                    LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent(ACTION_PROMO_OVERLAY));
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.e(TAG, "app config: " + msg);
            }

            @Override
            public void onFinish() {
                loading = false;
            }
        });
    }

    /**
     * Shows the promo overlay of the config, once per run. Until the config has loaded, each call
     * asks the server again (when no request is out).
     */
    public void showPromoOverlayDialog(Activity activity) {
        if (config == null && !loading) {
            load();
        }
        // Read right after starting a request, so a call made before the config arrives returns
        // without a dialog, and the later broadcast prompts another call.
        JSONObject promo = config == null ? null : config.optJSONObject("promo_overlay");
        if (promo == null || promoDialog != null) {
            return;
        }
        promoActivity = activity;
        promoDialog = new AlertDialog.Builder(activity).setTitle(promo.optString("title"))
                .setMessage(promo.optString("message")).setPositiveButton(R.string.TXT_OK, null).show();
    }

    /**
     * A dialog left behind by a destroyed activity (e.g. on rotation) no longer counts as showing.
     */
    public boolean isPODialogShowingOnHome() {
        // After a rotation the old activity is destroyed, so this is false even if the old dialog
        // still reports showing.
        return promoDialog != null && promoDialog.isShowing() && !promoActivity.isDestroyed();
    }

    public boolean isSquareBookOn() {
        // False until the config has loaded, and false when the flag is absent.
        return config != null && config.optBoolean("square_book_on");
    }
}

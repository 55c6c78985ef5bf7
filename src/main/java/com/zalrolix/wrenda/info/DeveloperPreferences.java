/*
 * Keeps the last price list in one static field shared by all callers. update sends the request,
 * and the callbacks replace or clear that field before telling the listener, which checks isReady
 * to learn the outcome. pageMaxNum reads the per-shape limit from the same field.
 */
package com.zalrolix.wrenda.info;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.zalrolix.wrenda.utilities.networking.PhotoBookStores;

import org.json.JSONObject;

/**
 * The photo-book prices and limits from GET /photobook/prices:
 * {"currency", "book": {"rectangle", "square"}, "page_max": {"rectangle", "square"}}.
 */
public class DeveloperPreferences {
    private static JSONObject prices;

    /**
     * Whether the last update got the prices.
     */
    public static boolean isReady() {
        return prices != null;
    }

    /**
     * Loads the prices again; listener.dataReadyNow() follows on success and on failure alike.
     */
    public static void update(final IDeveloperPreferencesListener listener) {
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).getPrices(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                prices = data;
            }

            @Override
            public void onFailure(String msg) {
                // Cleared rather than kept, so a failed refresh also drops prices loaded earlier.
                prices = null;
                LogUtils.e("DeveloperPreferences", "prices: " + msg);
            }

            @Override
            public void onFinish() {
                // A null listener is allowed, and the prices are still stored.
                if (listener != null) {
                    listener.dataReadyNow();
                }
            }
        });
    }

    /**
     * The most photos a book of that shape takes; until the prices have loaded none is known, so
     * none applies.
     */
    public static int pageMaxNum(boolean isSquare) {
        // With page_max {"rectangle": 40}, a rectangle book gets 40 but a square one gets 0, since
        // optInt gives 0 for a missing key. Integer.MAX_VALUE puts no cap on the photo count.
        return prices == null ? Integer.MAX_VALUE : prices.optJSONObject("page_max").optInt(isSquare ? "square" : "rectangle");
    }
}

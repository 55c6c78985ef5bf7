/*
 * Keeps one eagerly made cart whose contents live only in AppPreferences, so every read goes back
 * to storage.
 */
package com.zalrolix.wrenda.mode;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.zalrolix.wrenda.tools.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The photo-book cart: the ids of the books put in it, kept as a JSON array under the
 * AppPreferences key "pbcart".
 */
public class PBCart {
    private static final PBCart sInstance = new PBCart();

    public static PBCart getInstance() {
        return sInstance;
    }

    /**
     * Drops the entries whose book no longer exists and returns how many books the cart holds.
     */
    public int getPhotoBookCount() {
        // Ids are copied into a fresh array that is saved back whole, so counting also prunes. For
        // example, stored ["a","b"] with book b deleted is rewritten as ["a"], and 1 is returned.
        JSONArray ids = new JSONArray();
        try {
            JSONArray stored = new JSONArray(AppPreferences.instance().getString("pbcart", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                if (PhotoBookManager.getInstance().findPhotoBook(stored.getString(i)) != null) {
                    ids.put(stored.getString(i));
                }
            }
        } catch (JSONException e) {
            LogUtils.e("PBCart", "getPhotoBookCount: " + e);
        }
        AppPreferences.instance().putString("pbcart", ids.toString());
        return ids.length();
    }
}

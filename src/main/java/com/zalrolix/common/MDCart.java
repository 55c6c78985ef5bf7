/*
 * Keeps one process-wide list of picked photos in insertion order and looks them up by uri. Items
 * can be rebuilt from JSON and exported to JSON with the same keys. Exporting with
 * exportJSONObject and reading back with the JSON constructor restores the photo fields and the
 * placed flag.
 */
package com.zalrolix.common;

import android.text.TextUtils;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photos picked in the MyDeals screens. An item's id is its photo's uri, which the preview
 * views hold as their local path.
 */
public class MDCart {
    private static MDCart instance;

    /**
     * addItem does not check ids, so duplicates can exist and getItemByItemID returns the first
     * match.
     */
    private final ArrayList<MDCartItem> items = new ArrayList<>();

    public static synchronized MDCart getInstance() {
        if (instance == null) {
            instance = new MDCart();
        }
        return instance;
    }

    public MDCartItem getItemByItemID(String itemID) {
        for (MDCartItem item : items) {
            // TextUtils.equals treats two nulls as equal, so a null id finds the first item whose
            // photo has no uri.
            if (TextUtils.equals(itemID, item.getItemID())) {
                return item;
            }
        }
        return null;
    }

    public void addItem(MDCartItem item) {
        items.add(item);
    }

    public static class MDCartItem {
        private final Photo selectedPhoto;
        private boolean isFilted;

        public MDCartItem(Photo photo) {
            selectedPhoto = photo;
        }

        public MDCartItem(JSONObject json) {
            selectedPhoto = new Photo();
            // optString gives "" and optInt gives 0 for absent keys, so sparse JSON yields an item
            // with an empty uri and zero size instead of failing.
            selectedPhoto.id = json.optString("id");
            selectedPhoto.uri = json.optString("uri");
            selectedPhoto.size = json.optString("size");
            selectedPhoto.width = json.optInt("width");
            selectedPhoto.height = json.optInt("height");
            // An absent source defaults to Local; a name that is not a Source constant throws
            // IllegalArgumentException.
            selectedPhoto.source = Source.valueOf(json.optString("source", Source.Local.name()));
            isFilted = json.optBoolean("filted");
        }

        public JSONObject exportJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", selectedPhoto.id);
                json.put("uri", selectedPhoto.uri);
                json.put("size", selectedPhoto.size);
                json.put("width", selectedPhoto.width);
                json.put("height", selectedPhoto.height);
                // JSONObject.put with a null value removes the key, so a null source is left out
                // and reads back as Local.
                json.put("source", selectedPhoto.source == null ? null : selectedPhoto.source.name());
                json.put("filted", isFilted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * The cart matches items on the photo's uri, not on its id.
         */
        public String getItemID() {
            return selectedPhoto.uri;
        }

        /**
         * Marks the photo as placed in a slot.
         */
        public void setIsFilted(boolean isFilted) {
            this.isFilted = isFilted;
        }

        public Photo getSelectedPhoto() {
            return selectedPhoto;
        }

        public String getUri() {
            return selectedPhoto.uri;
        }

        /**
         * The dynamic items keep a photo's edit per slot (DynamicPhoto), so a cart item holds none
         * per print size.
         */
        public MDPhotoEditHelper.MDImageMeta getPreferedEditInfo(String sizeType) {
            return null;
        }

        public int getImageWidth() {
            return selectedPhoto.width;
        }

        public int getImageHeight() {
            return selectedPhoto.height;
        }
    }
}

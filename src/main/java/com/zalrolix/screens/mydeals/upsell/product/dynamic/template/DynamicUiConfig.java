/*
 * Holds the display settings of one screen: for every key in the screen's JSON, a UiElementStyle
 * with visibility, color and text. Five well-known elements are also kept in their own deprecated
 * fields, which are filled only when their key is present.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import com.alnoro.wrenda.commonlibrary.tools.json.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicUiConfig {
    public HashMap<String, UiElementStyle> elements = new HashMap<>();
    @Deprecated
    public UiElementStyle title, banner, ctaButton, noThanks, back;

    /**
     * The deprecated fields stay null when their key is absent; a key that is present but not an
     * object gives a default style.
     */
    public DynamicUiConfig(JSONObject group) {
        if (group.has("title")) {
            title = new UiElementStyle(group.optJSONObject("title"));
        }
        if (group.has("banner")) {
            banner = new UiElementStyle(group.optJSONObject("banner"));
        }
        if (group.has("cta_button")) {
            ctaButton = new UiElementStyle(group.optJSONObject("cta_button"));
        }
        if (group.has("no_thanks")) {
            noThanks = new UiElementStyle(group.optJSONObject("no_thanks"));
        }
        if (group.has("back")) {
            back = new UiElementStyle(group.optJSONObject("back"));
        }

        elements.clear();
        JSONArray jsonArray = group.names();
        // Every key gets an entry, including the five above, so elements holds them too; a
        // non-object value gets a default style.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            String category = jsonArray.optString(i);
            JSONObject categoryJson = group.optJSONObject(category);
            UiElementStyle s = new UiElementStyle(categoryJson);
            elements.put(category, s);
        }
    }

    public static class UiElementStyle {
        public boolean visible;
        public String color;
        public String text;

        /**
         * visible defaults to false, and color and text default to empty strings. A value that is
         * not an object (a null json) gives these defaults.
         */
        public UiElementStyle(JSONObject json) {
            visible = JsonUtils.optBoolean(json, "show", false);
            color = json != null ? json.optString("color", "") : "";
            text = json != null ? json.optString("text", "") : "";
        }
    }
}

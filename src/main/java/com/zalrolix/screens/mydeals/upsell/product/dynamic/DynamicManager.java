/*
 * Holds the dynamic PCU entries parsed from the upsell config and the designer's current
 * selection: PCU key, template id and SKU key. parseJSON swaps in a whole new entry map, and
 * setDynamicPCU picks which entry the rest of the class reads. Every resolver (template, layout,
 * overlay, fonts, colours, UI cells, banners) looks up DynamicTemplateManager's per-PCU maps by
 * the current pcuKey, so the PCU must be selected first; until then they look up a null key. The
 * single instance is shared, so a selection made on one screen is seen by every other caller.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic;

import android.text.TextUtils;

import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplateManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.OverlayConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The dynamic PCUs of the upsell config and the current selection (PCU, template, item, SKU). The
 * resolvers answer from DynamicTemplateManager's maps for the current PCU.
 */
public class DynamicManager {
    private static DynamicManager instance;

    private HashMap<String, PcuEntry> dynamicPCUs = new HashMap<>();
    private String pcuKey;
    private String templateId;
    private String dynamicItemId;
    private String skuKey;

    /**
     * Created on the first call; synchronized so that two threads calling at once still share one
     * instance.
     */
    public static synchronized DynamicManager getInstance() {
        if (instance == null) {
            instance = new DynamicManager();
        }
        return instance;
    }

    /**
     * Replaces the PCU entries with those of dynamic_pcu. Returns false, keeping the old ones, when
     * it holds no entry.
     */
    public boolean parseJSON(JSONObject dynamicPcu) {
        HashMap<String, PcuEntry> pcus = new HashMap<>();
        Iterator<String> keys = dynamicPcu.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = dynamicPcu.optJSONObject(key);
            // Keys whose value is not a JSON object are skipped. For example, {"a":{...},"b":5}
            // yields only a, and a config where every value is skipped gives an empty map and a
            // false result.
            if (json == null) {
                continue;
            }
            PcuEntry pcu = new PcuEntry();
            // optString never returns null, so absent keys do not leave these fields null; ui
            // falls back to "{}" and free to false.
            pcu.templateKey = json.optString("template_key");
            pcu.overlayKey = json.optString("overlay_key");
            pcu.uiJson = json.optString("ui", "{}");
            pcu.fontKey = json.optString("font_key");
            pcu.colorKey = json.optString("color_key");
            pcu.singularName = json.optString("singular_name");
            pcu.pluralName = json.optString("plural_name");
            pcu.free = json.optBoolean("free");
            pcus.put(key, pcu);
        }
        if (pcus.isEmpty()) {
            return false;
        }
        // The map is replaced, not merged, so PCUs missing from the new config disappear.
        dynamicPCUs = pcus;
        return true;
    }

    /**
     * Returns the live map, so callers that change it change the manager's entries.
     */
    public HashMap<String, PcuEntry> getDynamicPCUs() {
        return dynamicPCUs;
    }

    /**
     * Selects the PCU that every resolver below reads. The key is not checked against dynamicPCUs,
     * so getDynamicPCU returns null for an unknown key.
     */
    public void setDynamicPCU(String pcuKey) {
        this.pcuKey = pcuKey;
    }

    public String getConfigPCUKey() {
        return pcuKey;
    }

    public PcuEntry getDynamicPCU() {
        return dynamicPCUs.get(pcuKey);
    }

    public DynamicTemplate getTemplate(String templateId) {
        // Two-level lookup, first by PCU and then by template id; null when the current PCU has no
        // templates or the id is unknown.
        HashMap<String, DynamicTemplate> templates = DynamicTemplateManager.getInstance().getAllDynamicTemplates().get(pcuKey);
        return templates == null ? null : templates.get(templateId);
    }

    public LayoutConfig getLayout(String templateId, String layoutId) {
        DynamicTemplate template = getTemplate(templateId);
        if (template == null) {
            return null;
        }
        for (LayoutConfig layout : template.getLayouts()) {
            // TextUtils.equals tolerates null, so a null layoutId matches a layout whose id is
            // null; the first match in list order wins.
            if (TextUtils.equals(layoutId, layout.getLayoutId())) {
                return layout;
            }
        }
        return null;
    }

    public OverlayConfig getOverlay(String overlayId) {
        HashMap<String, OverlayConfig> overlays = DynamicTemplateManager.getInstance().getAllDynamicOverlays().get(pcuKey);
        return overlays == null ? null : overlays.get(overlayId);
    }

    /**
     * The overlay made for a product of this size, or null.
     */
    public OverlayConfig getOverlay(int width, int height) {
        HashMap<String, OverlayConfig> overlays = DynamicTemplateManager.getInstance().getAllDynamicOverlays().get(pcuKey);
        if (overlays != null) {
            // HashMap order is unspecified, so when two overlays share a size either may be
            // returned. The comparison is exact, so 1200x800 does not match 1200x801.
            for (OverlayConfig overlay : overlays.values()) {
                if (overlay.width == width && overlay.height == height) {
                    return overlay;
                }
            }
        }
        return null;
    }

    public List<CaptionFont> getFonts() {
        return DynamicTemplateManager.getInstance().getAllDynamicFonts().get(pcuKey);
    }

    public CaptionFont getFont(String fontName) {
        List<CaptionFont> fonts = getFonts();
        // A null list or a null name gives null; names compare ignoring case, so "arial" finds a
        // font named "Arial".
        if (fonts != null && fontName != null) {
            for (CaptionFont font : fonts) {
                if (fontName.equalsIgnoreCase(font.getFont_name())) {
                    return font;
                }
            }
        }
        return null;
    }

    public int[] getColors() {
        // Returns the array held in the map for this PCU, not a copy; null when the PCU has no
        // colours.
        return DynamicTemplateManager.getInstance().getAllDynamicColors().get(pcuKey);
    }

    public DynamicUiConfig getUiCell(String screenKey) {
        HashMap<String, DynamicUiConfig> uis = DynamicTemplateManager.getInstance().getAllDynamicUis().get(pcuKey);
        return uis == null ? null : uis.get(screenKey);
    }

    public Map<String, JSONObject> getBannerJsons() {
        return DynamicTemplateManager.getInstance().getAllDynamicBanner().get(pcuKey);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setDynamicItemId(String dynamicItemId) {
        this.dynamicItemId = dynamicItemId;
    }

    public String getSkuKey() {
        return skuKey;
    }

    public void setSkuKey(String skuKey) {
        this.skuKey = skuKey;
    }

    /**
     * Delegates to DynamicItemManager so that the add-another flag has one owner.
     */
    public boolean isAddAnotherWorkflow() {
        return DynamicItemManager.getInstance().isAddAnother();
    }

    public boolean isFreeProduct() {
        PcuEntry pcu = getDynamicPCU();
        // False when no PCU is selected or the key is not among the parsed entries, as well as
        // when free is false.
        return pcu != null && pcu.free;
    }

    /**
     * One entry of dynamic_pcu: the keys of its parts in "templates", its UI JSON and the product's
     * names. free marks a product the upsell gives away.
     */
    public static class PcuEntry {
        public String templateKey;
        public String overlayKey;
        /**
         * Defaults to "{}" here as in parseJSON, so a PcuEntry built directly still holds
         * parseable JSON.
         */
        public String uiJson = "{}";
        public String fontKey;
        public String colorKey;
        public String singularName;
        public String pluralName;
        public boolean free;
    }
}

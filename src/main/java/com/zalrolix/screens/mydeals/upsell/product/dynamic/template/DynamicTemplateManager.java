/*
 * Keeps, for each dynamic PCU key, the parsed templates, overlays, screen UI settings, fonts,
 * colors and banner maps in one shared instance. parseJSON first lets DynamicManager parse the
 * dynamic_pcu section. Then, for each PCU entry, it reads from the templates section the groups
 * named by that entry's keys and stores the results under the entry's key. Font and image URLs go
 * to the cache managers as they are parsed. The getAll accessors return the live maps, so a later
 * parse changes what earlier callers see.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.FontCacheManager;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTemplateManager {

    /**
     * Created lazily by the first getInstance call; the private constructor makes that the only
     * way to get a manager.
     */
    private static DynamicTemplateManager instance;

    /**
     * Outer key is the PCU key from DynamicManager; inner key is the template's key in its group,
     * which is also its id.
     */
    private HashMap<String, HashMap<String, DynamicTemplate>> templatesByPcu = new HashMap<>();
    private HashMap<String, HashMap<String, OverlayConfig>> overlaysByPcu = new HashMap<>();
    /**
     * Inner key is one of the seven screen names that parseUiGroup looks for.
     */
    private HashMap<String, HashMap<String, DynamicUiConfig>> uisByPcu = new HashMap<>();
    private HashMap<String, ArrayList<CaptionFont>> fontsByPcu = new HashMap<>();
    private HashMap<String, int[]> colorsByPcu = new HashMap<>();
    /**
     * Never cleared by parseJSON; entries are only added, each starting as an empty map.
     */
    private HashMap<String, HashMap<String, JSONObject>> bannersByPcu = new HashMap<>();

    private DynamicTemplateManager() {
    }

    public static DynamicTemplateManager getInstance() {
        if (instance == null) {
            instance = new DynamicTemplateManager();
        }
        return instance;
    }

    public HashMap<String, HashMap<String, DynamicTemplate>> getAllDynamicTemplates() {
        return templatesByPcu;
    }

    public HashMap<String, HashMap<String, OverlayConfig>> getAllDynamicOverlays() {
        return overlaysByPcu;
    }

    public HashMap<String, HashMap<String, DynamicUiConfig>> getAllDynamicUis() {
        return uisByPcu;
    }

    public HashMap<String, HashMap<String, JSONObject>> getAllDynamicBanner() {
        return bannersByPcu;
    }

    public HashMap<String, ArrayList<CaptionFont>> getAllDynamicFonts() {
        return fontsByPcu;
    }

    public HashMap<String, int[]> getAllDynamicColors() {
        return colorsByPcu;
    }

    /**
     * Sorts in place, ascending by getSort, and leaves null or empty lists alone; sorts 3, 1, 2
     * become 1, 2, 3, and equal values keep their parsed order because Collections.sort is stable.
     */
    private void sortFonts(List<CaptionFont> fonts) {
        if (fonts != null && !fonts.isEmpty()) {
            Collections.sort(fonts, new Comparator<CaptionFont>() {
                @Override
                public int compare(CaptionFont o1, CaptionFont o2) {
                    return o1.getSort() - o2.getSort();
                }
            });
        }
    }

    /**
     * Needs both the templates and dynamic_pcu objects; if either is missing, or DynamicManager
     * rejects dynamic_pcu, it returns before clearing anything, so the previous results stay.
     */
    public void parseJSON(JSONObject json) {
        // read JSON for template
        JSONObject templateJson = json.optJSONObject("templates");
        JSONObject dynamicPcu = json.optJSONObject("dynamic_pcu");
        if (templateJson == null || dynamicPcu == null) {
            return;
        }
        if (!DynamicManager.getInstance().parseJSON(dynamicPcu)) {
            return;
        }
        HashMap<String, DynamicManager.PcuEntry> dynamicPcus = DynamicManager.getInstance().getDynamicPCUs();

        // parse for each
        templatesByPcu.clear();
        overlaysByPcu.clear();
        uisByPcu.clear();
        fontsByPcu.clear();
        colorsByPcu.clear();
        // All maps except the banners were emptied above, so a PCU absent from this parse keeps no
        // old templates, overlays, UIs, fonts or colors; HashMap iteration order is not fixed.
        for (Map.Entry<String, DynamicManager.PcuEntry> entry : dynamicPcus.entrySet()) {
            DynamicManager.PcuEntry pcu = entry.getValue();
            // A key that names no object in templates leaves this PCU without an entry in the
            // matching map.
            JSONObject group = templateJson.optJSONObject(pcu.templateKey);
            if (group != null) {
                parseTemplateGroup(group, entry.getKey());
            }
            group = templateJson.optJSONObject(pcu.overlayKey);
            if (group != null) {
                parseOverlayGroup(group, entry.getKey());
            }
            try {
                // UI settings come from the PCU entry's own JSON text, not from templates; text
                // that fails to parse is printed and leaves the PCU without a UI map.
                JSONObject uiTemplate = new JSONObject(pcu.uiJson);
                parseUiGroup(uiTemplate, entry.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            group = templateJson.optJSONObject(pcu.fontKey);
            if (group != null) {
                // Only the style object is read; each of its values is one font, and the key it
                // sits under is not used beyond the lookup.
                JSONObject styleJson = group.optJSONObject("style");
                if (styleJson != null) {
                    ArrayList<CaptionFont> fontList = null;
                    JSONArray jsonArray = styleJson.names();
                    // An empty style object stores nothing for this PCU, rather than an empty
                    // list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        fontList = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                JSONObject jsonStyleItem = styleJson.optJSONObject(jsonArray.get(j).toString());
                                if (jsonStyleItem == null) {
                                    continue;
                                }
                                // Display and export names both come from name; missing numbers
                                // fall back to the defaults written here, so a missing
                                // text_scale_android gives a size scale of 1.
                                CaptionFont item = new CaptionFont.FontConfigBuilder()
                                        .withFont_display_name(jsonStyleItem.optString("name"))
                                        .withFont_export_name(jsonStyleItem.optString("name"))
                                        .withFont_name(jsonStyleItem.optString("face"))
                                        .withFace_url_s(jsonStyleItem.optString("face_url_s"))
                                        .withText_tracking(jsonStyleItem.optInt("text_tracking", 0))
                                        .withUrl(jsonStyleItem.optString("face_url"))
                                        .withSortIndex(jsonStyleItem.optInt("sort"))
                                        .withSize_scale((float) jsonStyleItem.optDouble("text_scale_android", 1.0))
                                        .withTexttopoffset((float) jsonStyleItem.optDouble("text_top_offset_android", 0))
                                        .withEditFontSize(jsonStyleItem.optInt("edit_font_size_android"))
                                        .withLetterSpacing((float) jsonStyleItem.optDouble("text_spacing_android", 0.00))
                                        .withMultiline_leading_and((float) jsonStyleItem.optDouble("line_spacing_android", 0.00))
                                        .withTextPaddingScale((float) jsonStyleItem.optDouble("text_padding_scale_android", 0.00))
                                        .withCodePointRange(jsonStyleItem.optString("char_ranges")).build();
                                fontList.add(item);
                                // Fonts that CaptionFont reports as system fonts are not
                                // downloaded; the others have their face_url passed to the font
                                // cache.
                                if (!item.isIs_system_font()) {
                                    FontCacheManager.getInstance().downloadAndCacheFont(item.getUrl());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        sortFonts(fontList);

                        fontsByPcu.put(entry.getKey(), fontList);
                    }
                }
            }

            // Colors are a top-level array in templates under the PCU's color key; three strings
            // give an int array of length 3 in the same order.
            JSONArray colorsJson = templateJson.optJSONArray(pcu.colorKey);
            if (colorsJson != null && colorsJson.length() > 0) {
                int[] colors = new int[colorsJson.length()];
                int count = colorsJson.length();
                for (int i = 0; i < count; i++) {
                    colors[i] = ScreenUtils.colorWithHexString(colorsJson.optString(i));
                }

                colorsByPcu.put(entry.getKey(), colors);
            }

            // The banner map is created once per PCU key and kept across parses, so anything put
            // into it survives a later parse.
            if (!bannersByPcu.containsKey(entry.getKey())) {
                HashMap<String, JSONObject> banners = new HashMap<>();
                bannersByPcu.put(entry.getKey(), banners);
            }
        }
    }

    /**
     * Builds a fresh map and replaces the PCU's entry with it at the end. Keys whose value is JSON
     * null are skipped; the id is always the group key, because DynamicTemplate reads none from
     * the JSON.
     */
    private void parseTemplateGroup(JSONObject group, String dynamicPcu) {
        HashMap<String, DynamicTemplate> newTemplates = new HashMap<>();
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!group.isNull(key)) {
                DynamicTemplate template = new DynamicTemplate(group.optJSONObject(key));
                template.setTemplateId(key);
                newTemplates.put(key, template);

                // cache the fonts used by the caption slots
                ArrayList<LayoutConfig> layouts = template.getLayouts();
                for (LayoutConfig layout : layouts) {
                    ArrayList<CaptionSlot> slots = layout.getCaptionSlots();
                    // Every caption slot of every layout has its face_url passed to the font
                    // cache, duplicates included.
                    for (CaptionSlot slot : slots) {
                        FontCacheManager.getInstance().downloadAndCacheFont(slot.faceUrl);
                    }
                }
            }
        }
        templatesByPcu.put(dynamicPcu, newTemplates);
    }

    /**
     * Each named value that is an object becomes one OverlayConfig under its name, and other
     * values are skipped; a group with no names still stores an empty map.
     */
    private void parseOverlayGroup(JSONObject group, String dynamicPcu) {
        JSONArray jsonArray = group.names();
        HashMap<String, OverlayConfig> newOverlays = new HashMap<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            String category = jsonArray.optString(i);
            JSONObject categoryJson = group.optJSONObject(category);
            if (categoryJson != null) {
                newOverlays.put(category, OverlayConfig.fromJson(categoryJson));
            }
        }
        overlaysByPcu.put(dynamicPcu, newOverlays);
    }

    /**
     * Looks only for the seven screen names below and ignores other keys; a name whose value is
     * not an object gets no entry. The result replaces the PCU's previous map even when it is
     * empty.
     */
    private void parseUiGroup(JSONObject group, String dynamicPcu) {
        HashMap<String, DynamicUiConfig> newUis = new HashMap<>();
        if (group.has("welcome") && group.optJSONObject("welcome") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("welcome"));
            newUis.put("welcome", ui);
        }

        if (group.has("select_template") && group.optJSONObject("select_template") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("select_template"));
            newUis.put("select_template", ui);
        }

        if (group.has("designer") && group.optJSONObject("designer") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("designer"));
            newUis.put("designer", ui);
        }

        if (group.has("edit_text") && group.optJSONObject("edit_text") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("edit_text"));
            newUis.put("edit_text", ui);
        }

        if (group.has("select_size") && group.optJSONObject("select_size") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("select_size"));
            newUis.put("select_size", ui);
        }

        if (group.has("shopping_cart") && group.optJSONObject("shopping_cart") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("shopping_cart"));
            newUis.put("shopping_cart", ui);
        }

        if (group.has("order_summary") && group.optJSONObject("order_summary") != null) {
            DynamicUiConfig ui = new DynamicUiConfig(group.optJSONObject("order_summary"));
            newUis.put("order_summary", ui);
        }

        uisByPcu.put(dynamicPcu, newUis);
    }
}

/*
 * Turns one template JSON object into scalar settings and a list of LayoutConfig objects, one per
 * element of its layouts array. The constructor hands the object to parseTemplateJson, which keeps
 * a reference to it, reads the settings with defaults, and then rebuilds the layout list in array
 * order. Parsing failures are caught and printed, so a template can come out partly filled. The
 * KEY_ constants name JSON fields, and LayoutConfig reads several of them.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicTemplate {
    protected String templateId;
    protected String defaultLayoutId;
    protected int sortIndex;
    /**
     * Refilled in array order on each parse; getLayouts hands out this same list, not a copy.
     */
    protected ArrayList<LayoutConfig> layouts = new ArrayList<>();
    protected int maskType;
    protected int width, height;
    protected String placeholder;
    private String combineType;
    private int layer;
    protected static String KEY_SORT_ORDER = "sort_order";
    protected static String KEY_MASK_TYPE = "mask_type";
    protected static String KEY_OVERLAY = "overlay";
    protected static String KEY_FACE_MOUTH_W_R = "face_mouth_w_r";
    protected static String KEY_FACE_V_ANCHOR = "face_v_anchor";
    protected static String KEY_MASK_LAYER = "mask_layer";
    protected static String KEY_PHOTO_SLOT = "photo_slot";
    protected static String KEY_TEXT_SLOT = "text_slot";
    public static String KEY_BACKGROUND_LIST = "background_list";
    public static String KEY_NAME = "name";
    public static String KEY_X = "x";
    public static String KEY_Y = "y";
    public static String KEY_W = "w";
    public static String KEY_H = "h";
    public static String KEY_NEED_WIDTH = "need_width";
    public static String KEY_NEED_HEIGHT = "need_height";
    public static String KEY_THUMBNAIL = "thumbnail";
    protected static String KEY_FACE = "face";
    protected static String KEY_FACE_URL = "face_url";
    protected static String KEY_DEFAULT_TEXT_KEY = "default_text_key";
    public static String KEY_ALIGN = "align";
    protected static String KEY_TEXT_SCALE_ANDROID = "text_scale_android";
    protected static String KEY_COLOR = "color";
    protected static String KEY_TEXT_SPACING_ANDROID = "text_spacing_android";
    protected static String KEY_TEXT_TOP_OFFSET_ANDROID = "text_top_offset_android";
    protected static String KEY_LINE_SPACING_ANDROID = "line_spacing_android";
    protected static String KEY_TOP_SPACING = "top_spacing";
    protected static String KEY_MAX_AREA = "max_area";
    protected static String KEY_LINE_HEIGHT = "line_height";
    protected static String KEY_MAX_LINE = "max_line";
    protected static String KEY_ADD_IMAGE_SCALE = "add_image_scale";
    protected static final String TAG = DynamicTemplate.class.getSimpleName();
    /**
     * Set first in parseTemplateJson, so it holds the input even when later parsing fails.
     */
    protected JSONObject sourceJson = null;

    /**
     * Parsing runs from the constructor, so an override of parseTemplateJson runs before a
     * subclass's own field initializers.
     */
    public DynamicTemplate(JSONObject jsonTemplate) {
        parseTemplateJson(jsonTemplate);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getDefaultLayoutId() {
        return defaultLayoutId;
    }

    public ArrayList<LayoutConfig> getLayouts() {
        return layouts;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A missing width or height becomes 1, other missing integers become 0, and missing strings
     * become empty. A null argument, or a layouts entry that is missing or not an array, throws
     * inside the try, which prints it and keeps the fields set so far, so layouts can end up
     * empty.
     */
    protected void parseTemplateJson(JSONObject jsonTemplate) {
        try {
            sourceJson = jsonTemplate;
            placeholder = "";
            maskType = jsonTemplate.optInt(KEY_MASK_TYPE);
            layer = jsonTemplate.optInt("layer");
            width = jsonTemplate.optInt("width", 1);
            height = jsonTemplate.optInt("height", 1);
            combineType = jsonTemplate.optString("combine_type");
            sortIndex = jsonTemplate.optInt(KEY_SORT_ORDER);
            defaultLayoutId = jsonTemplate.optString("default_layout_id");
            layouts.clear();
            JSONArray jsonLayouts = jsonTemplate.optJSONArray("layouts");
            for (int i = 0; i < jsonLayouts.length(); i++) {
                // A non-object element hands LayoutConfig a null, which its parser catches, so a
                // layout with no id and no slots is still added.
                LayoutConfig layout = new LayoutConfig(jsonLayouts.optJSONObject(i));
                layouts.add(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

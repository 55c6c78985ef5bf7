/*
 * Parses one layout of a template into its photo slots, caption slots and background choices, plus
 * the mask layer, thumbnail and overlay strings, and then passes image URLs to the image cache.
 * Parsing runs once, from the constructor. The getters return the live lists or look up a slot or
 * background by id. Caption default text is resolved against the app's string resources through
 * AppConfig. A failure while parsing stops the rest of the layout and keeps whatever was filled in
 * so far.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.alnoro.wrenda.commonlibrary.tools.json.JsonUtils;
import com.zalrolix.common.ImageCacheManager;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.CaptionStyle;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutConfig {
    protected String layoutId;
    protected ArrayList<PhotoSlot> photoSlots = new ArrayList<>();
    protected ArrayList<CaptionSlot> captionSlots = new ArrayList<>();
    /**
     * Kept in JSON order, which decides the default background.
     */
    protected List<BackgroundConfig> backgrounds = new ArrayList<>();
    protected String overlay;
    protected String maskLayer;
    protected String sampleUrl;
    protected static final String TAG = LayoutConfig.class.getSimpleName();

    public LayoutConfig(JSONObject json) {
        parseJson(json);
    }

    public List<BackgroundConfig> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Returns the first background whose id equals bId, or null; TextUtils.equals treats two nulls
     * as equal and a single null as unequal.
     */
    public BackgroundConfig getBackground(String bId) {
        for (BackgroundConfig b : backgrounds) {
            if (TextUtils.equals(bId, b.id)) {
                return b;
            }
        }
        return null;
    }

    public String getMaskLayer() {
        return maskLayer;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public ArrayList<PhotoSlot> getPhotoSlots() {
        return photoSlots;
    }

    /**
     * Case-insensitive match on the slot name, where the first match wins, so Left and left find
     * the same slot; a null identifier matches nothing.
     */
    public PhotoSlot getPhotoSlot(String identifier) {
        if (photoSlots == null || photoSlots.isEmpty()) {
            return null;
        }
        for (PhotoSlot pt : photoSlots) {
            if (pt.id.equalsIgnoreCase(identifier)) {
                return pt;
            }
        }
        return null;
    }

    public ArrayList<CaptionSlot> getCaptionSlots() {
        return this.captionSlots;
    }

    /**
     * The first caption slot in JSON order, or null when there is none.
     */
    public CaptionSlot getDefaultCaptionSlot() {
        if (captionSlots != null && captionSlots.size() > 0) {
            return captionSlots.get(0);
        }
        return null;
    }

    /**
     * Picks the first background flagged is_default, otherwise the first in the list: flags false,
     * true, true give the second, and all false give the first. Returns null only for an empty
     * list.
     */
    public BackgroundConfig getDefaultBackground() {
        if (backgrounds != null && backgrounds.size() > 0) {
            for (BackgroundConfig b : backgrounds) {
                if (b.isDefault) {
                    return b;
                }
            }
            return backgrounds.get(0);
        }

        return null;
    }

    public String getOverlay() {
        return this.overlay;
    }

    public boolean hasPhotoSlot() {
        return getPhotoSlots().size() > 0;
    }

    /**
     * Strings missing from the JSON become empty, and slot coordinates missing from a slot become
     * NaN, since org.json's optDouble without a default returns NaN.
     */
    protected void parseJson(JSONObject jsonLayout) {
        try {
            layoutId = jsonLayout.optString("layout_id");
            // get mask layer
            maskLayer = jsonLayout.optString(DynamicTemplate.KEY_MASK_LAYER);
            sampleUrl = jsonLayout.optString(DynamicTemplate.KEY_THUMBNAIL);
            overlay = jsonLayout.optString(DynamicTemplate.KEY_OVERLAY);

            // Photo Slot
            this.photoSlots.clear();
            JSONArray slots;
            // A photo_slot entry that is missing or not an array leaves the list empty; non-object
            // elements are skipped.
            if ((slots = jsonLayout.optJSONArray(DynamicTemplate.KEY_PHOTO_SLOT)) != null) {
                for (int h = 0; h < slots.length(); h++) {
                    JSONObject jsonSlot = slots.optJSONObject(h);
                    if (jsonSlot != null) {
                        PhotoSlot photoSlot = new PhotoSlot();
                        photoSlot.id = jsonSlot.optString(DynamicTemplate.KEY_NAME);
                        photoSlot.x = (float) jsonSlot.optDouble(DynamicTemplate.KEY_X);
                        photoSlot.y = (float) jsonSlot.optDouble(DynamicTemplate.KEY_Y);
                        photoSlot.width = (float) jsonSlot.optDouble(DynamicTemplate.KEY_W);
                        photoSlot.height = (float) jsonSlot.optDouble(DynamicTemplate.KEY_H);
                        photoSlot.addImageScale = (float) jsonSlot.optDouble(DynamicTemplate.KEY_ADD_IMAGE_SCALE, 1.0);
                        photoSlot.targetSlotId = jsonSlot.optString("mirror_name");

                        this.photoSlots.add(photoSlot);
                    }
                }
            }

            // text slot
            this.captionSlots.clear();
            JSONArray textSlots;
            if ((textSlots = jsonLayout.optJSONArray(DynamicTemplate.KEY_TEXT_SLOT)) != null) {
                for (int i = 0; i < textSlots.length(); ++i) {
                    JSONObject jsonSlot = textSlots.optJSONObject(i);
                    if (jsonSlot == null) {
                        continue;
                    }
                    CaptionSlot slot = new CaptionSlot();
                    slot.name = jsonSlot.optString(DynamicTemplate.KEY_NAME);
                    // max_count falls back to -1 when missing.
                    slot.maxCount = jsonSlot.optInt("max_count", -1);
                    slot.x = (float) jsonSlot.optDouble(DynamicTemplate.KEY_X);
                    slot.y = (float) jsonSlot.optDouble(DynamicTemplate.KEY_Y);
                    slot.width = (float) jsonSlot.optDouble(DynamicTemplate.KEY_W);
                    slot.height = (float) jsonSlot.optDouble(DynamicTemplate.KEY_H);
                    // scale is always 1 and align always center; neither is read from the slot
                    // JSON.
                    slot.scale = 1.0f;
                    slot.face = jsonSlot.optString(DynamicTemplate.KEY_FACE);
                    slot.faceUrl = jsonSlot.optString(DynamicTemplate.KEY_FACE_URL);
                    slot.align = "center";
                    slot.defaultTextKey = jsonSlot.optString(DynamicTemplate.KEY_DEFAULT_TEXT_KEY);
                    // The key names a string resource; a key with no such string is shown as is.
                    Context context = AppConfig.getApplication();
                    int textId = context.getResources().getIdentifier(slot.defaultTextKey, "string", context.getPackageName());
                    slot.defaultText = textId != 0 ? context.getString(textId) : slot.defaultTextKey;
                    // When absent, the text scale defaults to 1, and the spacing and offset values
                    // default to 0.
                    slot.textScale = (float) jsonSlot.optDouble(DynamicTemplate.KEY_TEXT_SCALE_ANDROID, 1.0);
                    slot.textSpacing = (float) jsonSlot.optDouble(DynamicTemplate.KEY_TEXT_SPACING_ANDROID, 0.0);
                    slot.textTopOffset = (float) jsonSlot.optDouble(DynamicTemplate.KEY_TEXT_TOP_OFFSET_ANDROID, 0.0);
                    slot.lineSpacing = (float) jsonSlot.optDouble(DynamicTemplate.KEY_LINE_SPACING_ANDROID, 0.0);
                    slot.topSpacing = (float) jsonSlot.optDouble(DynamicTemplate.KEY_TOP_SPACING, 0.0);
                    String colorString = jsonSlot.optString(DynamicTemplate.KEY_COLOR);
                    // A missing or unparseable color makes Color.parseColor throw; the catch keeps
                    // the slot's starting color, so one bad color does not drop the slot.
                    try {
                        slot.color = Color.parseColor(colorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing max_line gives 0, and a missing line_height gives 1.
                    slot.maxLine = jsonSlot.optInt(DynamicTemplate.KEY_MAX_LINE);
                    slot.lineHeight = (float) jsonSlot.optDouble(DynamicTemplate.KEY_LINE_HEIGHT, 1.0);

                    // Without max_area the slot gets no style; with it, missing parts default to
                    // an area at 0,0 with width and height 1, so {"w":0.5} gives x 0, y 0, w 0.5,
                    // h 1.
                    JSONObject styleObj = jsonSlot.optJSONObject(DynamicTemplate.KEY_MAX_AREA);
                    if (styleObj != null) {
                        CaptionStyle style = new CaptionStyle();
                        style.x = (float) styleObj.optDouble(DynamicTemplate.KEY_X, 0);
                        style.y = (float) styleObj.optDouble(DynamicTemplate.KEY_Y, 0);
                        style.width = (float) styleObj.optDouble(DynamicTemplate.KEY_W, 1);
                        style.height = (float) styleObj.optDouble(DynamicTemplate.KEY_H, 1);
                        slot.style = style;
                    }

                    this.captionSlots.add(slot);

                    LogUtils.d(TAG, String.format(Locale.getDefault(), "parseLayoutTemplateJson--->%s, %f, %f, %f",
                            slot.face, slot.textScale, slot.textSpacing, slot.textTopOffset));
                }
            }

            JSONArray bgs = jsonLayout.optJSONArray(DynamicTemplate.KEY_BACKGROUND_LIST);
            // Cleared after the lookup, so a missing list still empties backgrounds.
            backgrounds.clear();
            if (bgs != null) {
                for (int i = 0; i < bgs.length(); i++) {
                    JSONObject jsonBackground = bgs.optJSONObject(i);
                    if (jsonBackground == null) {
                        continue;
                    }
                    BackgroundConfig background = new BackgroundConfig();
                    background.id = jsonBackground.optString("background_id");
                    background.title = jsonBackground.optString("title");
                    background.color = jsonBackground.optString("color");
                    background.foreground = jsonBackground.optString("foreground");
                    background.background = jsonBackground.optString("background");
                    background.sortIndex = jsonBackground.optInt("sort");
                    background.isDefault = JsonUtils.optBoolean(jsonBackground, "is_default", false);
                    background.defaultTextColor = jsonBackground.optString("default_text_color");

                    JSONArray jsonTextColors = jsonBackground.optJSONArray("text_color");
                    // textColors stays null when text_color is missing, but becomes an empty list
                    // for an empty array.
                    if (jsonTextColors != null) {
                        background.textColors = new ArrayList<>();
                        for (int j = 0; j < jsonTextColors.length(); j++) {
                            background.textColors.add(jsonTextColors.optString(j));
                        }
                    }
                    backgrounds.add(background);
                }
            }

            // Runs only if every step above finished without an exception.
            cacheImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-empty URLs are passed on: the thumbnail first, then, for each background, its
     * foreground before its background image.
     */
    void cacheImages() {
        // Thumbnail, then foreground and background images
        if (!TextUtils.isEmpty(sampleUrl)) {
            ImageCacheManager.getInstance().downloadAndCacheImageWithUIL(sampleUrl);
        }
        for (BackgroundConfig b : backgrounds) {
            if (!TextUtils.isEmpty(b.foreground)) {
                ImageCacheManager.getInstance().downloadAndCacheImageWithUIL(b.foreground);
            }
            if (!TextUtils.isEmpty(b.background)) {
                ImageCacheManager.getInstance().downloadAndCacheImageWithUIL(b.background);
            }
        }
    }
    
    /**
     * Returns false for every layout of this class; a subclass can override it.
     */
    public boolean isFullBleedTemplate() {
        return false;
    }
}

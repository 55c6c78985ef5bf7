/*
 * Carries one caption font's settings as read from config. A builder fills a private instance
 * field by field, and the menu reads the name, typeface and spacing values back through getters. A
 * font with an empty url counts as a system font. Otherwise getTypeface asks FontCacheManager for
 * the typeface on each call, passing the url; this class keeps no typeface of its own.
 */
package com.zalrolix.screens.mydeals.upsell.base.basetemplate.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.zalrolix.common.FontCacheManager;

/**
 * One caption font style of the upsell config, built with FontConfigBuilder. The typeface comes
 * from the font file cached for url.
 */
public class CaptionFont {
    private String font_display_name;
    private String font_export_name;
    private String font_name;
    private String face_url_s;
    private int text_tracking;
    private String url;
    private int sort;
    private float size_scale;
    private float texttopoffset;
    private int editFontSize;
    private float letterSpacing;
    private float multiline_leading_and;
    private float text_padding_scale;
    private String codePointRange;

    /**
     * Private, so the builder is the only way to make one; fields never given to the builder keep
     * Java defaults, null for strings and zero for numbers.
     */
    private CaptionFont() {
    }

    public String getFont_name() {
        return font_name;
    }

    public String getFace_url_s() {
        return face_url_s;
    }

    public String getUrl() {
        return url;
    }

    public int getSort() {
        return sort;
    }

    public int getEditFontSize() {
        return editFontSize;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getMultiline_leading_and() {
        return multiline_leading_and;
    }

    public float getText_padding_scale() {
        return text_padding_scale;
    }

    /**
     * A font with no file to download is one the system has.
     */
    public boolean isIs_system_font() {
        // TextUtils.isEmpty is true both for a url that was never set and for one set to the empty
        // string.
        return TextUtils.isEmpty(url);
    }

    /**
     * Goes to FontCacheManager on every call, passing the url even when it is empty for a system
     * font.
     */
    public Typeface getTypeface() {
        return FontCacheManager.getInstance().loadTypeface(url);
    }

    public static class FontConfigBuilder {
        /**
         * One instance per builder: each with call writes into it and build hands back that same
         * object. Calls made after build therefore still change the returned font, and a builder
         * must not be reused for a second font.
         */
        private final CaptionFont font = new CaptionFont();

        public FontConfigBuilder withFont_display_name(String font_display_name) {
            font.font_display_name = font_display_name;
            return this;
        }

        public FontConfigBuilder withFont_export_name(String font_export_name) {
            font.font_export_name = font_export_name;
            return this;
        }

        public FontConfigBuilder withFont_name(String font_name) {
            font.font_name = font_name;
            return this;
        }

        public FontConfigBuilder withFace_url_s(String face_url_s) {
            font.face_url_s = face_url_s;
            return this;
        }

        public FontConfigBuilder withText_tracking(int text_tracking) {
            font.text_tracking = text_tracking;
            return this;
        }

        public FontConfigBuilder withUrl(String url) {
            font.url = url;
            return this;
        }

        /**
         * The method name differs from the field: this fills sort, which getSort reads back.
         */
        public FontConfigBuilder withSortIndex(int sort) {
            font.sort = sort;
            return this;
        }

        public FontConfigBuilder withSize_scale(float size_scale) {
            font.size_scale = size_scale;
            return this;
        }

        public FontConfigBuilder withTexttopoffset(float texttopoffset) {
            font.texttopoffset = texttopoffset;
            return this;
        }

        public FontConfigBuilder withEditFontSize(int editFontSize) {
            font.editFontSize = editFontSize;
            return this;
        }

        public FontConfigBuilder withLetterSpacing(float letterSpacing) {
            font.letterSpacing = letterSpacing;
            return this;
        }

        public FontConfigBuilder withMultiline_leading_and(float multiline_leading_and) {
            font.multiline_leading_and = multiline_leading_and;
            return this;
        }

        public FontConfigBuilder withTextPaddingScale(float text_padding_scale) {
            font.text_padding_scale = text_padding_scale;
            return this;
        }

        public FontConfigBuilder withCodePointRange(String codePointRange) {
            font.codePointRange = codePointRange;
            return this;
        }

        /**
         * Performs no checks; a font with no name or url is returned as it is.
         */
        public CaptionFont build() {
            return font;
        }
    }
}

/*
 * Fills a TextView from one named object in a JSON config. In landscape it prefers landscape_text
 * and falls back to text. Colors are applied only when their keys exist, and
 * ScreenUtils.colorWithHexString parses them.
 */
package com.alnoro.wrenda.commonlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner whose text comes from JSON, e.g. {"emergency_banner": {"text": "...", "landscape_text":
 * "...", "text_color": "#FFFFFF", "background_color": "#E4572E"}}. Only "text" is required.
 */
public class LiveText extends TextView {
  public LiveText(Context context) {
    super(context);
  }

  public LiveText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Throws JSONException when json has no banner under key or the banner has no text.
   */
  public void setData(JSONObject json, String key, boolean landscape) throws JSONException {
    JSONObject banner = json.getJSONObject(key);
    String text = banner.getString("text");
    setText(landscape ? banner.optString("landscape_text", text) : text);
    if (banner.has("text_color")) {
      // A color the parser rejects, such as "white", gives opaque black instead of an exception;
      // when a key is absent the previous color stays, so a reused view can keep old colors.
      setTextColor(ScreenUtils.colorWithHexString(banner.getString("text_color")));
    }
    if (banner.has("background_color")) {
      setBackgroundColor(ScreenUtils.colorWithHexString(banner.getString("background_color")));
    }
  }
}

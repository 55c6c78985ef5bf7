/*
 * Builds a vertical, centred banner of two white text lines on the primary-colour background, and
 * fills the lines from a JSON object each time updateBannerTitle is called.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.mydeals.R;

import org.json.JSONObject;

/**
 * A banner drawn from JSON attributes: {"title": ..., "subtitle": ...}.
 */
public class LiveBannerView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;

    public LiveBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        // 8 dp converted to pixels for the screen's density, used on all four sides.
        int padding = ScreenUtils.dipToPixels(context, 8);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // Size 20 in setTextSize's default unit, scaled pixels.
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        addView(subtitleView);
    }

    public void updateBannerTitle(JSONObject attributes) {
        // optString gives an empty string for a missing key, so an absent title or subtitle clears
        // that line instead of keeping the old text.
        titleView.setText(attributes.optString("title"));
        subtitleView.setText(attributes.optString("subtitle"));
    }
}

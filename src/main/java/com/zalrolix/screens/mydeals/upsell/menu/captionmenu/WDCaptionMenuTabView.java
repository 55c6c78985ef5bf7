/*
 * A plain text tab whose colour follows its selected state, which WDCaptionMenuManager sets when a
 * tab opens.
 */
package com.zalrolix.screens.mydeals.upsell.menu.captionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tab of the caption menu's tab bar; the selected tab is drawn dark.
 */
public class WDCaptionMenuTabView extends AppCompatTextView {
    /**
     * Heights in dp of the open tab's content and of the tab bar.
     */
    public static final int contentHeight = 64;
    public static final int tabHeight = 48;

    public WDCaptionMenuTabView(Context context, String title) {
        super(context);
        setText(title);
        setGravity(Gravity.CENTER);
        // The selected state is listed first because the empty state set matches any view; in the
        // other order every tab would stay grey.
        setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {Color.BLACK, Color.GRAY}));
    }
}

/*
 * Implemented by the caption's owner and called by WDCaptionMenuManager. The onClick methods carry
 * the user's picks. The getters supply the caption's style whenever the menu has had no pick of
 * its own since it was last shown.
 */
package com.zalrolix.screens.mydeals.upsell.menu;

import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption.Alignment;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption.CaptionSize;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;

/**
 * What the caption menu reports and asks: the choice made in each tab, and the caption's current
 * style so the menu can mark it.
 */
public interface MenuListener {
    void onClickText();

    /**
     * The caption menu always passes null as pluginFont.
     */
    void onClickTextName(CaptionFont font, CaptionFont pluginFont);

    void onClickTextColor(String hexColor);

    void onClickTextAlign(Alignment align);

    void onClickTextSize(CaptionSize captionSize);

    void hideViewSoftKeyboard();

    String getCaptionColor();

    Alignment getCaptionAlign();

    CaptionFont getCaptionFont();

    CaptionSize getCaptionSize();
}

/*
 * Builds the caption menu in code as one vertical layout, with a content frame above a row of
 * equal-width tabs, and moves it in and out of a parent view. Opening a tab rebuilds that tab's
 * choices from scratch. Tapping a choice reports it to MenuListener, remembers it and rebuilds the
 * row so the mark moves to it.
 */
package com.zalrolix.screens.mydeals.upsell.menu.captionmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption.Alignment;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.menu.MenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption style menu at the bottom of the screen: a tab bar (text, font, colour, alignment)
 * under the open tab's choices. The text tab has no choices, the keyboard takes their place. Each
 * pick goes to the MenuListener; the layout listener hears the open tab's index (0 for text).
 */
public class WDCaptionMenuManager {
    /**
     * Told the index of the tab just opened, from 0 for text to 3 for alignment.
     */
    public interface LayoutChangedListener {
        void onLayoutChanged(int layoutType);
    }

    /**
     * The titles fix both the tab count and each tab's index; alignment is index 3 and is the
     * branch taken for any index that is not one of the constants below.
     */
    private static final String[] TAB_TITLES = {"Text", "Font", "Color", "Align"};
    private static final int TAB_TEXT = 0;
    private static final int TAB_FONT = 1;
    private static final int TAB_COLOR = 2;

    private final Activity activity;
    private final int[] colors;
    private final MenuListener menuListener;
    private final WDCaptionMenuTabView[] tabs = new WDCaptionMenuTabView[TAB_TITLES.length];
    private final LinearLayout menuView;
    private final FrameLayout contentView;
    /**
     * Index into tabs; it stays on the last opened tab while the menu is dismissed, so the next
     * show reopens that tab.
     */
    private int selectedTab;
    private int tabAnimDelayMillis;
    /**
     * Replaced through updateMenuFontList and never null, since a null list is swapped for an
     * empty one.
     */
    private List<CaptionFont> fonts = new ArrayList<>();
    private LayoutChangedListener layoutChangedListener;
    /**
     * The three picks made since show; null means no pick yet, so the mark falls back to the
     * listener's getter.
     */
    private CaptionFont selectedFont;
    private String selectedColor;
    private Alignment selectedAlign;

    /**
     * The four flags say which tab (text, font, colour, alignment) is open when the menu shows;
     * the first one set wins, and with none set it is text.
     */
    public WDCaptionMenuManager(Activity activity, int[] colors, MenuListener menuListener,
                                boolean textOpen, boolean fontOpen, boolean colorOpen, boolean alignOpen) {
        this.activity = activity;
        this.colors = colors;
        this.menuListener = menuListener;
        boolean[] open = {textOpen, fontOpen, colorOpen, alignOpen};
        // Walks from the last flag to the first, so the lowest set index is written last and wins.
        // With fontOpen and colorOpen true, index 2 is written first, then 1, which opens the font
        // tab.
        for (int i = open.length - 1; i >= 0; i--) {
            if (open[i]) {
                selectedTab = i;
            }
        }

        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(Color.WHITE);
        contentView = new FrameLayout(activity);
        // The content frame is added before the tab bar, so it sits above it; both use fixed dp
        // heights taken from WDCaptionMenuTabView.
        menuView.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(WDCaptionMenuTabView.contentHeight)));
        LinearLayout tabBar = new LinearLayout(activity);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = new WDCaptionMenuTabView(activity, TAB_TITLES[i]);
            // Copied into a final local because the lambda cannot capture the changing loop
            // counter.
            tabs[i].setOnClickListener(v -> onItemMenuSelected(tabs[index], index));
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        menuView.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(WDCaptionMenuTabView.tabHeight)));
    }

    public void setTabAnimDelayMillis(int millis) {
        tabAnimDelayMillis = millis;
    }

    public void updateMenuFontList(List<CaptionFont> fonts) {
        this.fonts = fonts != null ? fonts : new ArrayList<>();
    }

    public void setLayoutChangedListener(LayoutChangedListener listener) {
        layoutChangedListener = listener;
    }

    /**
     * Adds the menu at the bottom of parent (the activity's content when null) and opens the
     * selected tab. The marks start again from the caption's own style.
     */
    public void show(Activity activity, boolean animated, ViewGroup parent) {
        ViewGroup container = parent != null ? parent : activity.findViewById(android.R.id.content);
        // Adds the view only when it has no parent, so calling show twice does not add it twice;
        // if it already sits in another container, it stays there.
        if (menuView.getParent() == null) {
            container.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (animated) {
            // Starts the slide one full menu height below, 64 plus 48 dp, and animates back to its
            // laid-out place.
            menuView.setTranslationY(dp(WDCaptionMenuTabView.contentHeight + WDCaptionMenuTabView.tabHeight));
            menuView.animate().translationY(0);
        }
        // Must come before the tab opens, because opening builds the choices and reads these
        // fields.
        selectedFont = null;
        selectedColor = null;
        selectedAlign = null;
        onItemMenuSelected(tabs[selectedTab], selectedTab);
    }

    public void dismiss(boolean animated) {
        // Returns at once when the menu is not attached, so a second dismiss does nothing.
        if (menuView.getParent() == null) {
            return;
        }
        if (animated) {
            // Slides down by the menu's measured height and detaches only when the animation ends.
            // Until then the view stays attached, and show still sees a parent.
            menuView.animate().translationY(menuView.getHeight()).withEndAction(this::removeMenu);
        } else {
            removeMenu();
        }
    }

    private void removeMenu() {
        // Resets the slide offset so that a later show without animation draws the menu in place.
        menuView.setTranslationY(0);
        ((ViewGroup) menuView.getParent()).removeView(menuView);
    }

    /**
     * Opens the tab at index (tab is its view, or null when the caller, not a tap, opens it). The
     * text tab asks for the keyboard; any other hides it and shows its choices after the tab
     * animation delay.
     */
    public void onItemMenuSelected(WDCaptionMenuTabView tab, int index) {
        selectedTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        contentView.removeAllViews();
        // The frame stays hidden while the tab animation runs; for the text tab it stays empty and
        // hidden.
        contentView.setVisibility(View.GONE);
        if (index == TAB_TEXT) {
            menuListener.onClickText();
        } else {
            menuListener.hideViewSoftKeyboard();
            contentView.addView(buildChoices(index));
            contentView.postDelayed(() -> contentView.setVisibility(View.VISIBLE), tabAnimDelayMillis);
        }
        if (layoutChangedListener != null) {
            // Called on every open, including the one show makes and a repeat open of the same
            // tab.
            layoutChangedListener.onLayoutChanged(index);
        }
    }

    /**
     * Marks hexColor in the colour choices, e.g. when the preview picked the caption colour itself.
     */
    public void onTextColorChanged(String hexColor) {
        selectedColor = hexColor;
        refreshChoices();
    }

    private void refreshChoices() {
        // The text tab has no choices to rebuild; a stored colour then shows when a choices tab is
        // next opened.
        if (selectedTab != TAB_TEXT) {
            contentView.removeAllViews();
            contentView.addView(buildChoices(selectedTab));
        }
    }

    private View buildChoices(int tab) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (tab == TAB_FONT) {
            // Fonts are matched by name rather than identity, so a caption font with the same name
            // as a list entry is marked.
            CaptionFont current = selectedFont != null ? selectedFont : menuListener.getCaptionFont();
            for (CaptionFont font : fonts) {
                TextView label = label(font.getFont_name(),
                        current != null && font.getFont_name().equals(current.getFont_name()));
                label.setTypeface(font.getTypeface());
                addChoice(row, label, ViewGroup.LayoutParams.WRAP_CONTENT, v -> {
                    selectedFont = font;
                    menuListener.onClickTextName(font, null);
                });
            }
        } else if (tab == TAB_COLOR) {
            String current = selectedColor != null ? selectedColor : menuListener.getCaptionColor();
            for (int color : colors) {
                String hex = ScreenUtils.hexStringForColor(color);
                // Case is ignored, so a caption colour written in other letter case still matches;
                // a null current colour matches nothing.
                boolean selected = hex.equalsIgnoreCase(current);
                GradientDrawable swatch = new GradientDrawable();
                swatch.setColor(color);
                swatch.setStroke(dp(selected ? 3 : 1), selected ? Color.BLACK : Color.LTGRAY);
                View view = new View(activity);
                view.setBackground(swatch);
                addChoice(row, view, dp(36), v -> {
                    selectedColor = hex;
                    menuListener.onClickTextColor(hex);
                });
            }
        } else {
            Alignment current = selectedAlign != null ? selectedAlign : menuListener.getCaptionAlign();
            // Lists every Alignment constant in declaration order, labelled by getValue, and marks
            // the one equal to the current alignment.
            for (Alignment align : Alignment.values()) {
                addChoice(row, label(align.getValue(), align == current), ViewGroup.LayoutParams.WRAP_CONTENT, v -> {
                    selectedAlign = align;
                    menuListener.onClickTextAlign(align);
                });
            }
        }
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.addView(row);
        return scroll;
    }

    private TextView label(String text, boolean selected) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setPadding(dp(12), 0, dp(12), 0);
        label.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
        return label;
    }

    private void addChoice(LinearLayout row, View choice, int width, View.OnClickListener pick) {
        // The pick runs first and stores the new choice; then the row is rebuilt so the mark moves
        // to it.
        choice.setOnClickListener(v -> {
            pick.onClick(v);
            refreshChoices();
        });
        // Every choice is 36 dp high with 6 dp on each side; swatches are 36 dp wide, while labels
        // are as wide as their text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, dp(36));
        params.leftMargin = dp(6);
        params.rightMargin = dp(6);
        row.addView(choice, params);
    }

    private int dp(float dip) {
        return ScreenUtils.dipToPixels(activity, dip);
    }
}

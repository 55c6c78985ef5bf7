/*
 * Each event writes one debug line under the McTracker tag: the event name followed by the
 * argument, and a null argument prints as the text null.
 */
package com.zalrolix.screens.mydeals.upsell.mc;

import android.util.Log;

/**
 * Stand-in for the analytics service of the MyDeals menu: each event is only logged.
 */
public class McTracker {
    private static final String TAG = "McTracker";

    /**
     * Takes no argument, so its line is the event name alone.
     */
    public static void ampTrackMcMenuDesignView() {
        Log.d(TAG, "amp mc_menu_design_view");
    }

    public static void trackMcMenuDesignView(String screen) {
        Log.d(TAG, "mc_menu_design_view " + screen);
    }

    public static void trackMcMenuBuyMorePOAddAnotherClick(String value) {
        Log.d(TAG, "mc_menu_buy_more_po_add_another_click " + value);
    }

    public static void trackMcMenuBuyMorePONoThanksClick(String value) {
        Log.d(TAG, "mc_menu_buy_more_po_no_thanks_click " + value);
    }
}

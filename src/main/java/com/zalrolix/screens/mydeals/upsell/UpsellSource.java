/*
 * Set once per session through MDUpsellManager.enterUpsellMode and read back through
 * getMdUpsellFrom.
 */
package com.zalrolix.screens.mydeals.upsell;

/**
 * Where the upsell flow started: the MyDeals list or the post-purchase PCU.
 */
public enum UpsellSource {
    NORMAL_DEALS, NORMAL_POST_PCU
}

/*
 * Holds a lazily created process-wide session. The upsell type can be set and read, and the
 * add-another flag starts true and is never changed here. The auto-login hash is read fresh from
 * the preferences on each call, so a new sign-in takes effect at once.
 */
package com.zalrolix;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.zalrolix.screens.mydeals.upsell.UpsellType;

/**
 * Stand-in for the signed-in user's session (sign-in is an outside service): the auto-login hash
 * is read from the preferences "user_session", where a sign-in would leave it.
 */
public class UserSession {
    private static UserSession instance;

    private boolean hasAddAnotherPCU = true;
    private UpsellType upSellType = UpsellType.PHOTOBOOK;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Null when nobody is signed in.
     */
    public String getAutoLoginHash() {
        // Needs AppConfig.setApplication to have run; reading through the application holds no
        // activity context.
        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE);
        return prefs.getString("auto_login_hash", null);
    }

    public boolean isHasAddAnotherPCU() {
        return hasAddAnotherPCU;
    }

    public UpsellType getUpSellType() {
        return upSellType;
    }

    public void setUpSellType(UpsellType upSellType) {
        this.upSellType = upSellType;
    }
}

/*
 * Sets up the start activity with a custom cart view in the action bar and Home as the content
 * fragment. It also listens on a local broadcast and shows the promo overlay dialog whenever
 * AppConfigManager's promo overlay action is sent. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity. requestMultiData is
 * static, so the start data loads can begin without an activity instance.
 */
package com.alnoro.freeprints.workflow.pages.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.wrenda.PurpleRainApp;
import com.zalrolix.wrenda.info.DeveloperPreferences;
import com.zalrolix.wrenda.mode.TemplateManager;
import com.zalrolix.wrenda.utilities.networking.AppConfigManager;
import com.zalrolix.wrenda.workflow.pages.home.HomeFragment;
import com.zalrolix.wrendaes.R;

/**
 * The start screen: Home, with the cart in the action bar.
 */
public class BaseStartActivity extends BaseActivity {
    /**
     * Bound to this activity instance, so the dialog opens over this screen.
     */
    private final BroadcastReceiver promoOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppConfigManager.getInstance().showPromoOverlayDialog(BaseStartActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HomeFragment finds the cart views through the activity.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.start_cart);
        LocalBroadcastManager.getInstance(this).registerReceiver(promoOverlayReceiver, new IntentFilter(AppConfigManager.ACTION_PROMO_OVERLAY));
        // Only on a fresh start: after a recreation the fragment manager restores Home itself, and
        // adding it again would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterPromoOverlayReceiver();
        super.onDestroy();
    }

    public void unRegisterPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoOverlayReceiver);
    }

    /**
     * Loads the start data: the prices and the templates (the app config and the premade books
     * load when Home first asks for them), and registers the device when asked.
     */
    public static void requestMultiData(boolean registerDevice) {
        if (registerDevice) {
            PurpleRainApp.deviceRegisterAndGetPromo();
        }
        DeveloperPreferences.update(null);
        TemplateManager.getInstance().isReady();
    }
}

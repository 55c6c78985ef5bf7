/*
 * Leaves the deal screens using the application context. NO_THANKS relaunches the app's launch
 * activity in a cleared task. GET_APP opens the store page for this app's own package.
 */
package com.zalrolix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;

/**
 * Leaves the MyDeals/PCA screens. GET_APP is a stand-in for the app store (an outside service):
 * it logs and opens a plain store link to the promoted app.
 */
public class MyDealsNavigator {
    public enum PcaSource { PCA }

    public enum PcaAction { NO_THANKS, GET_APP }

    public static void myDealsBack(PcaSource source, PcaAction action) {
        Context context = AppConfig.getApplication();
        Intent intent;
        if (action == PcaAction.NO_THANKS) {
            // back to the app's start screen, closing the screens above it
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // CLEAR_TASK works only together with NEW_TASK, which is added below for both
            // branches; starting an activity from an application context needs NEW_TASK anyway.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            Log.d("MyDealsNavigator", source + ": app store stand-in for " + context.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

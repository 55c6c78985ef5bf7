/*
 * Shows a one-button alert over the activity and keeps the activity's isDialogShown flag in step
 * with it.
 */
package com.zalrolix.pca;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.mydeals.R;
import com.zalrolix.screens.mydeals.upsell.base.MDBasePCUActivity;

/**
 * The PCA offer window shown over an upsell activity opened outside MyDeals.
 */
public class PcaDialog {

    public static void showWindow(final MDBasePCUActivity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.TXT_PCA_TITLE)
                .setMessage(R.string.TXT_PCA_MESSAGE)
                .setPositiveButton(R.string.TXT_PCA_DESIGN, null)
                .create();
        // Any dismissal, by the button or by back, clears the flag.
        dialog.setOnDismissListener(d -> activity.isDialogShown = false);
        dialog.show();
        // Set only after show has returned.
        activity.isDialogShown = true;
    }
}

/*
 * Shows a two-item list dialog and routes the tap to one of two listener methods; no state is
 * kept.
 */
package com.zalrolix.wrenda.tools;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.wrendaes.R;

/**
 * Asks whether to edit a book or to work on a copy of it.
 */
public class ChoiceDialog {

    public interface ChoiceListener {
        void _handleEditChoice();

        void _handleDuplicateChoice();
    }

    /**
     * The listener must be non-null, since the click handler calls it without a check.
     */
    public static void show(FragmentActivity activity, final ChoiceListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.TXT_CHOICE_EDIT), activity.getString(R.string.TXT_CHOICE_DUPLICATE)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped item's index in the array above: 0 means
                                // edit, and any other index, in practice 1, means duplicate.
                                if (which == 0) {
                                    listener._handleEditChoice();
                                } else {
                                    listener._handleDuplicateChoice();
                                }
                            }
                        })
                .show();
    }
}

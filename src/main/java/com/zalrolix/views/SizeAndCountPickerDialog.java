/*
 * Shows an alert dialog with a single-choice list of the counts 1 to MAX_COUNT, with the current
 * count checked. When the user picks one, it calls the result listener with that number and the
 * "type" argument, then closes.
 */
package com.zalrolix.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Picks a count from 1 to MAX_COUNT. Arguments: "count" (the current one) and "type", which the
 * result hands back as its options.
 */
public class SizeAndCountPickerDialog extends DialogFragment {
    private static final int MAX_COUNT = 10;

    public interface ResultListener {
        void onResult(int count, String options);
    }

    private ResultListener resultListener;
    private String dialogTitle;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Entry i shows the text i + 1, so a list index is always one less than the count it
        // stands for.
        String[] counts = new String[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        // Read once here, so the click callback hands back the value the dialog was created with.
        String type = requireArguments().getString("type");
        // A missing "count" argument defaults to 1, which checks the first entry; a count of 3
        // checks index 2.
        return new AlertDialog.Builder(requireContext())
                .setTitle(dialogTitle)
                .setSingleChoiceItems(counts, requireArguments().getInt("count", 1) - 1, (dialog, which) -> {
                    // The dialog is dismissed only after the listener has run.
                    resultListener.onResult(which + 1, type);
                    dialog.dismiss();
                })
                .create();
    }
}

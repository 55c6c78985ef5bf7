/*
 * An alert dialog with a message and two buttons that both report to one callback, passing true
 * for add another and false for no thanks.
 */
package com.zalrolix.views;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.mydeals.R;

/**
 * Asks, after an item was added to the orders, whether to design another one.
 */
public class AddAnotherDialog extends AlertDialog {

    public interface ClickCallBack {
        void addAnother(boolean isAddAnother);
    }

    private ClickCallBack clickCallBack;

    public AddAnotherDialog(Activity activity, ClickCallBack clickCallBack) {
        super(activity);
        this.clickCallBack = clickCallBack;
        setMessage(activity.getString(R.string.TXT_ADD_ANOTHER_MESSAGE));
        // The lambdas read the field at click time, so a callback set later by setClickCallBack
        // replaces the one given here.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.TXT_ADD_ANOTHER), (d, which) -> this.clickCallBack.addAnother(true));
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.TXT_NO_THANKS), (d, which) -> this.clickCallBack.addAnother(false));
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
}

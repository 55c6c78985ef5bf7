/*
 * Activity with no behaviour beyond a static launcher that other screens call to open it.
 */
package com.zalrolix.wrenda.workflow.pages.selectphoto;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The choice between the square and the rectangle book of the dual flow.
 * That part of the app is not in this code: the screen shows only its title.
 */
public class SelectStyleActivity extends AppCompatActivity {

    public static void showSelectStyleActivity(Activity activity) {
        // Starts it from the given activity with a plain intent carrying no extras.
        activity.startActivity(new Intent(activity, SelectStyleActivity.class));
    }
}

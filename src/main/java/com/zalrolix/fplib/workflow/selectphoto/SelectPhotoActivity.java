/*
 * Hosts the picker fragment full-screen and sends the back key to the picker's cancel path.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The picker's screen; SelectPhotoPicker.show starts it. Back cancels the picker. */
public class SelectPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SelectPhotoMainFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // cancel finishes the activity itself.
        SelectPhotoPicker.cancel(this);
    }
}

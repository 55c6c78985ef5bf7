package com.zalrolix.wrenda.workflow.pages.designphotobook;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The photo-book designer.
 * That part of the app is not in this code: the screen shows only its title.
 */
public class WDDesignPhotoBookActivity extends AppCompatActivity {
}

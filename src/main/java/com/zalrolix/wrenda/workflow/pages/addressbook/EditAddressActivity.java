/*
 * Activity with no behaviour of its own, holding only a public action string for other code to
 * use.
 */
package com.zalrolix.wrenda.workflow.pages.addressbook;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The address entry.
 * That part of the app is not in this code: the screen shows only its title.
 */
public class EditAddressActivity extends AppCompatActivity {
    public static final String ACTION_NEW_USER = "com.zalrolix.wrenda.action.NEW_USER";
}

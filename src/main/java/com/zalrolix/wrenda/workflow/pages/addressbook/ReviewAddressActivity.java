package com.zalrolix.wrenda.workflow.pages.addressbook;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The review of the shipping address.
 * That part of the app is not in this code: the screen shows only its title.
 */
public class ReviewAddressActivity extends AppCompatActivity {
}

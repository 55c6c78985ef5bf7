package com.zalrolix.wrenda.workflow.pages.account;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in (extra "ForwardPage": the screen to go on to).
 * That part of the app is not in this code: the screen shows only its title.
 */
public class SigninActivity extends AppCompatActivity {
}

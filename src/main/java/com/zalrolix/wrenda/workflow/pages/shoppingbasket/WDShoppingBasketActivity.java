package com.zalrolix.wrenda.workflow.pages.shoppingbasket;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The shopping basket.
 * That part of the app is not in this code: the screen shows only its title.
 */
public class WDShoppingBasketActivity extends AppCompatActivity {
}

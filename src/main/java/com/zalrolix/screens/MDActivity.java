package com.zalrolix.screens;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the MyDeals screens.
 */
public class MDActivity extends AppCompatActivity {
}

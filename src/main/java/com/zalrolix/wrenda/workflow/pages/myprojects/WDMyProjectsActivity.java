package com.zalrolix.wrenda.workflow.pages.myprojects;

import androidx.appcompat.app.AppCompatActivity;

/**
 * My Projects (extras "subjump": the tab to open, "show_premadebook_tab").
 * That part of the app is not in this code: the screen shows only its title.
 */
public class WDMyProjectsActivity extends AppCompatActivity {
}

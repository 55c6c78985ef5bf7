/*
 * Gives every activity a helper that converts the theme's action bar size attribute to pixels.
 */
package com.alnoro.wrenda.commonlibrary.base;

import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
  /**
   * The action bar's height from the theme, in px; 0 without an action bar.
   */
  public int getmToolbarHeight() {
    TypedValue value = new TypedValue();
    if (getSupportActionBar() == null
        || !getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
      return 0;
    }
    // For a dimension of 56dp at density 2.0 this returns 112.
    return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
  }
}

/*
 * Wraps the app's private SharedPreferences file "app_preferences" behind one eager singleton,
 * looking it up through PurpleRainApp on every call. Writes use apply(), so the new value is
 * readable in memory at once while the disk write happens in the background. A missing key returns
 * the given default.
 */
package com.zalrolix.wrenda.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrolix.wrenda.PurpleRainApp;

public class AppPreferences {
    private static final AppPreferences sInstance = new AppPreferences();

    public static AppPreferences instance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return PurpleRainApp.getLastInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

/*
 * Reads a string resource from the last created application instance, which is set in its
 * onCreate.
 */
package com.zalrolix.wrenda;

public class AppStrings {
    public static String getString(int resId) {
        return PurpleRainApp.getLastInstance().getString(resId);
    }
}

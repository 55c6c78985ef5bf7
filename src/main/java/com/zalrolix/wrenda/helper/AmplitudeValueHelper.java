/*
 * Records a home screen button tap by writing the button's name to the debug log under the class's
 * own tag.
 */
package com.zalrolix.wrenda.helper;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;

/**
 * Stand-in for the Amplitude analytics service, which can't be had here: it logs the event.
 */
public class AmplitudeValueHelper {
    public static void homeScreenButtonTapped(String button) {
        LogUtils.d("AmplitudeValueHelper", "Home Screen Button Tapped: " + button);
    }
}

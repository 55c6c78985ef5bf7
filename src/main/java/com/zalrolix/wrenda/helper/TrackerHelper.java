/*
 * Writes an event's category, action, label and value to the debug log as one slash-separated line
 * under the class's tag, for example "shop/open/banner/0".
 */
package com.zalrolix.wrenda.helper;

import android.content.Context;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;

/**
 * Stand-in for the analytics service (Google Analytics events), which can't be had here: it logs
 * the event.
 */
public class TrackerHelper {
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        LogUtils.d("TrackerHelper", category + "/" + action + "/" + label + "/" + value);
    }
}

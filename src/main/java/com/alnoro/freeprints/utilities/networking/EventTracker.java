/*
 * Writes each tracked event to the debug log as one line: the event name, a space, the value, and
 * then the extra JSON when one is given.
 */
package com.alnoro.freeprints.utilities.networking;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;

import org.json.JSONObject;

/**
 * Stand-in for the analytics event service, which can't be had here: it logs the event.
 */
public class EventTracker {
    private static final EventTracker sInstance = new EventTracker();

    public static EventTracker getsInstance() {
        return sInstance;
    }

    public void trackEvent(String event, String value, JSONObject extra) {
        // With event "open", value "home" and a null extra, the line is "open home"; a non-null
        // extra adds a space and its toString.
        LogUtils.d("EventTracker", event + " " + value + (extra == null ? "" : " " + extra));
    }
}

/*
 * One eagerly made controller with no state, whose start method only writes a debug log line.
 */
package com.zalrolix.wrenda.utilities.networking;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;

/**
 * Stand-in for the photo upload queue that runs the reorder and self-service tasks: the upload
 * service can't be had here, so no task is ever queued and start only logs.
 */
public class NetworkController {
    private static final NetworkController sInstance = new NetworkController();

    public static NetworkController sharedInstance() {
        return sInstance;
    }

    public void start() {
        LogUtils.d("NetworkController", "start");
    }
}

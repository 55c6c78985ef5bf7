/*
 * One eagerly made controller whose cancelTask writes a debug line naming the photo id and changes
 * nothing.
 */
package com.zalrolix.wrenda.utilities.networking;

import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.zalrolix.wrenda.mode.PhotoBookItem;

/**
 * Stand-in for the reorder book photo upload tasks (see NetworkController): none is queued, so
 * cancelling only logs.
 */
public class ReorderTaskController {
    private static final ReorderTaskController sInstance = new ReorderTaskController();

    public static ReorderTaskController sharedController() {
        return sInstance;
    }

    /**
     * The item must be non-null, since its photo id is read for the log line.
     */
    public void cancelTask(PhotoBookItem item) {
        LogUtils.d("ReorderTaskController", "cancelTask " + item.getPhotoId());
    }
}

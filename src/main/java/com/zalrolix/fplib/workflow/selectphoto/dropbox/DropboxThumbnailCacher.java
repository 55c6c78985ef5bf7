/*
 * One instance, created eagerly when the class loads, is returned by every sharedController call;
 * ShutDown does nothing.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox;

/**
 * Stand-in for the Dropbox thumbnail cache (Dropbox is an outside service): the picker serves no
 * Dropbox photos, so no thumbnails are downloaded and there is nothing to shut down.
 */
public class DropboxThumbnailCacher {
    private static final DropboxThumbnailCacher controller = new DropboxThumbnailCacher();

    public static DropboxThumbnailCacher sharedController() {
        return controller;
    }

    public void ShutDown() {
    }
}

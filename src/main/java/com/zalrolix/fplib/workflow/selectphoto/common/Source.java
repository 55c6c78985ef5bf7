/*
 * The places photos come from; each one keys the gallery caches and the stored album.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

public enum Source {
    Local,
    Dropbox
}

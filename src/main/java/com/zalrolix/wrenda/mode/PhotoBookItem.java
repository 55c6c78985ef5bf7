/*
 * Records the key, id and source of one chosen photo, set once when PhotoBook.addNewPhoto creates
 * it; only the id and source can be read back.
 */
package com.zalrolix.wrenda.mode;

import com.zalrolix.fplib.workflow.selectphoto.common.Source;

/**
 * A photo chosen for a book.
 */
public class PhotoBookItem {
    private String photoKey;
    private String photoId;
    private Source source;

    PhotoBookItem(String photoKey, String photoId, Source source) {
        this.photoKey = photoKey;
        this.photoId = photoId;
        this.source = source;
    }

    public Source getSource() {
        return source;
    }

    public String getPhotoId() {
        return photoId;
    }
}

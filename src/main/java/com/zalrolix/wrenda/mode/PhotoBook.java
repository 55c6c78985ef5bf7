/*
 * Holds one book's shape, its chosen photos and its page layout; PhotoBookManager creates it and
 * stores it as JSON. Photos come and go as PhotoBookItem entries, and generateDefaultBook turns
 * the current items into pages.
 */
package com.zalrolix.wrenda.mode;

import android.text.TextUtils;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoBook {
    /**
     * Package-private like temporary, so PhotoBookManager can give a copy a new id and switch a
     * book between temporary and saved.
     */
    String id = UUID.randomUUID().toString();
    boolean temporary;
    private boolean square;
    private String premadeBookID;
    private String reorderBookID;
    private boolean selfServiceBook;
    private List<PhotoBookItem> items = new ArrayList<>();
    private List<WDPage> pages = new ArrayList<>();

    PhotoBook(boolean temporary, boolean square) {
        this.temporary = temporary;
        this.square = square;
    }

    public String getPremadeBookID() {
        return premadeBookID;
    }

    public String getReorderBookID() {
        return reorderBookID;
    }

    /**
     * Returns the live list, so changes made through it change the book.
     */
    public List<PhotoBookItem> getAllPhotoItems() {
        return items;
    }

    public boolean isSquare() {
        return square;
    }

    public boolean isSelfServiceBook() {
        return selfServiceBook;
    }

    public void addNewPhoto(String photoKey, Photo photo) {
        items.add(new PhotoBookItem(photoKey, photo.id, photo.source));
    }

    public PhotoBookItem getItemByPhotoId(String photoId) {
        for (PhotoBookItem item : items) {
            // TextUtils.equals matches null to null, so a null photoId finds the first item
            // without an id. If ids repeat, the first match wins.
            if (TextUtils.equals(item.getPhotoId(), photoId)) {
                return item;
            }
        }
        return null;
    }

    public void removePhotoItem(PhotoBookItem item) {
        // PhotoBookItem does not override equals, so only that same instance is removed.
        items.remove(item);
    }

    /**
     * Lays the chosen photos out one to a page, in the order they were chosen.
     */
    public void generateDefaultBook() {
        // A new list replaces the old pages, so calling again drops the earlier layout. With no
        // items the book has no pages.
        pages = new ArrayList<>();
        for (PhotoBookItem item : items) {
            pages.add(new WDPage(item.getPhotoId()));
        }
    }
}

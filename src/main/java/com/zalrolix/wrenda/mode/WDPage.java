/*
 * Holds the id of the photo on one page, set once when the page is made.
 */
package com.zalrolix.wrenda.mode;

/**
 * A page of a photo book; a default book has one photo on each page.
 */
public class WDPage {
    private String photoId;

    WDPage(String photoId) {
        this.photoId = photoId;
    }
}

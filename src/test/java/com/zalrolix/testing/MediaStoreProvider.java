/*
 * Serves image rows from a static list under the media authority, so code that queries
 * MediaStore.Images under Robolectric gets results. install clears the list and registers the
 * provider, and addImage appends one row per file. query copies the rows into a MatrixCursor in
 * reverse order and keeps only the requested columns. The list is static and shared by every
 * instance and test, so install must run before any images are added in each test.
 */
package com.zalrolix.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's image store for Robolectric runs: answers MediaStore.Images queries on the "media"
 * authority with the image files added here, newest (last added) first, as the system provider would.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The column order here fixes the slot order of each row in images, so addImage must build its
     * arrays in the same order.
     */
    private static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.DATA, Media.SIZE, Media.WIDTH,
            Media.HEIGHT, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED);
    private static final ArrayList<Object[]> images = new ArrayList<>();

    /** Registers the provider with no images (Robolectric drops registered providers after each test). */
    public static void install() {
        images.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds an image file to the album named bucket; size and pixel size are the file's. */
    public static void addImage(File file, String bucket) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // Decoding only the bounds reads the pixel size without allocating a bitmap. _ID is
        // 1-based and DATE_ADDED is the 0-based position, both read before the add: the second
        // image gets _ID 2 and DATE_ADDED 1. BUCKET_ID is the bucket name's hash, so images in the
        // same bucket share it.
        images.add(new Object[]{images.size() + 1, file.getAbsolutePath(), file.length(), bounds.outWidth,
                bounds.outHeight, bucket.hashCode(), bucket, images.size()});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection means all columns, and a requested column not in COLUMNS comes back as
        // null; uri, selection and sortOrder are not consulted, so every query returns every
        // image.
        String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        // Walking from the end puts the last-added image first.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                int index = COLUMNS.indexOf(columns[c]);
                row[c] = index >= 0 ? images.get(i)[index] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only reads are served, and every write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

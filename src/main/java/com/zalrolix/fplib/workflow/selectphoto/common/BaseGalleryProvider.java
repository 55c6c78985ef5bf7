/*
 * Static maps keyed by Source hold each source's album list and chosen album for the life of the
 * process, and the chosen album's id also goes to SharedPreferences. The fragment calls
 * getRootAlbums, then getSelectedAlbum on that same list, then selectAlbum when the user switches.
 * The underscore methods and removeLastAlbumFromPersitData empty the caches and the stored ids.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The picker's albums per source: the root albums are read once and kept in memory, the album
 * opened last is kept in memory and persisted, so the picker reopens on it.
 */
public class BaseGalleryProvider {
    private static final String PREFS_NAME = "fplib_gallery";
    /**
     * The source name is appended to this key, e.g. "last_album_Local", so each source remembers
     * its own album.
     */
    private static final String KEY_LAST_ALBUM = "last_album_";

    private static final HashMap<Source, ArrayList<Album>> rootAlbums = new HashMap<>();
    private static final HashMap<Source, Album> selectedAlbums = new HashMap<>();

    /** Local albums are the device's image buckets, newest photo first; Dropbox is an outside service and gives none. */
    public static ArrayList<Album> getRootAlbums(Context context, Source source) {
        ArrayList<Album> albums = rootAlbums.get(source);
        if (albums == null) {
            // Every result is cached, even the empty list for Dropbox, so photos added later
            // appear only after _removeAllRootAlbums.
            albums = source == Source.Local ? queryLocalAlbums(context) : new ArrayList<Album>();
            rootAlbums.put(source, albums);
        }
        return albums;
    }

    private static ArrayList<Album> queryLocalAlbums(Context context) {
        // Keeps albums in first-seen order; since rows arrive newest first, the album holding the
        // newest photo comes first.
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // Column indexes follow the order of the columns array.
            while (cursor.moveToNext()) {
                Photo photo = new Photo();
                photo.id = cursor.getString(0);
                photo.uri = "file://" + cursor.getString(1);
                photo.size = cursor.getString(2);
                photo.width = cursor.getInt(3);
                photo.height = cursor.getInt(4);
                photo.source = Source.Local;
                // Photos are grouped by bucket id, and the bucket's display name is taken from its
                // first row.
                Album album = albums.get(cursor.getString(5));
                if (album == null) {
                    album = new Album();
                    album.id = cursor.getString(5);
                    album.name = cursor.getString(6);
                    albums.put(album.id, album);
                }
                album.photos.add(photo);
            }
            // A null cursor yields no albums.
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }

    /** The album opened last (in this run, else the persisted one), else the first; null when there are none. */
    public static Album getSelectedAlbum(Source source, ArrayList<Album> albums) {
        Album selected = selectedAlbums.get(source);
        // The in-memory choice wins; the stored id is used only before any choice has been made in
        // this process.
        String id = selected != null ? selected.id : prefs().getString(KEY_LAST_ALBUM + source, null);
        for (Album album : albums) {
            // TextUtils.equals treats two nulls as equal, so an album with a null id matches when
            // no id is stored.
            if (TextUtils.equals(album.id, id)) {
                return album;
            }
        }
        return albums.isEmpty() ? null : albums.get(0);
    }

    public static void selectAlbum(Source source, Album album) {
        selectedAlbums.put(source, album);
        // apply writes to disk asynchronously.
        prefs().edit().putString(KEY_LAST_ALBUM + source, album.id).apply();
    }

    public static void removeLastAlbumFromPersitData() {
        // Clears every key in this preferences file, so the stored album of every source is
        // removed.
        prefs().edit().clear().apply();
    }

    public static void _removeAllRootAlbums() {
        rootAlbums.clear();
    }

    public static void _removeAllSelectedAlbums() {
        selectedAlbums.clear();
    }

    private static SharedPreferences prefs() {
        // Goes through the application object, so callers need not supply a Context.
        return AppConfig.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Runs every download one at a time on a single background thread, while loadTypeface reads the
 * cache on the caller's thread. A font's file name is derived from its URL, so the same URL always
 * maps to the same file. Each download is written to a .part file and renamed only when it is
 * complete, so loadTypeface never sees a partial font.
 */
package com.zalrolix.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps font files in the app's cache dir, fetched through Universal Image Loader's downloader
 * (so http, file and assets:// URLs all work), and makes typefaces from them.
 */
public class FontCacheManager {
    private static FontCacheManager instance;

    /**
     * With one worker thread, two requests for the same URL run in order, and the second finds the
     * file and returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized FontCacheManager getInstance() {
        if (instance == null) {
            instance = new FontCacheManager();
        }
        return instance;
    }

    /**
     * Fetches the font off the calling thread unless it is cached already.
     */
    public void downloadAndCacheFont(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(() -> cacheFont(url));
    }

    /**
     * Returns null while the font is not cached (the text then keeps its default typeface).
     */
    public Typeface loadTypeface(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getFontFile(url);
        return file.exists() ? Typeface.createFromFile(file) : null;
    }

    private synchronized void cacheFont(String url) {
        File file = getFontFile(url);
        // A file that exists here is a finished download, since only complete downloads are
        // renamed into place.
        if (file.exists()) {
            return;
        }
        Context context = AppConfig.getApplication();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new BaseImageDownloader(context).getStream(url, null);
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download leaves no file behind, so a later call tries again.
            part.delete();
            return;
        }
        part.renameTo(file);
    }

    private File getFontFile(String url) {
        // mkdirs runs on every lookup and simply returns false once the directory exists.
        File dir = new File(AppConfig.getApplication().getCacheDir(), "fonts");
        dir.mkdirs();
        return new File(dir, new HashCodeFileNameGenerator().generate(url));
    }
}

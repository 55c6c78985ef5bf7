/*
 * Checks the font and image cache managers against assets. A present font can be loaded after
 * caching while a missing one stays null, and each image load answers its callback with a bitmap,
 * or with null when the asset is missing.
 */
package com.zalrolix.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagersTest {

    @Test
    public void configFontsAreCachedFromTheAssets() throws Exception {
        FontCacheManager fonts = FontCacheManager.getInstance();
        String missing = "assets://upsell/fonts/Missing.ttf";
        String font = "assets://upsell/fonts/DejaVuSansMono.ttf";
        fonts.downloadAndCacheFont(missing);
        fonts.downloadAndCacheFont(font);
        // One thread caches in order, so the missing font has been tried once the other is there.
        for (int i = 0; i < 100 && fonts.loadTypeface(font) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(fonts.loadTypeface(font));
        // A font that failed to cache loads as null rather than throwing.
        assertNull(fonts.loadTypeface(missing));
    }

    @Test
    public void configImagesLoadAndFailuresStillAnswer() throws Exception {
        // Arrays let the lambdas store results that the test reads afterwards.
        Bitmap[] bitmaps = new Bitmap[2];
        boolean[] answered = new boolean[2];
        ImageCacheManager.getInstance().loadImage("assets://upsell/bg_warm.png", new ImageSize(80, 80), (uri, view, bitmap) -> {
            bitmaps[0] = bitmap;
            answered[0] = true;
        });
        ImageCacheManager.getInstance().loadImage("assets://upsell/missing.png", new ImageSize(80, 80), (uri, view, bitmap) -> {
            bitmaps[1] = bitmap;
            answered[1] = true;
        });
        for (int i = 0; i < 100 && !(answered[0] && answered[1]); i++) {
            // The main looper is pumped each round so that answers posted there run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(bitmaps[0]);
        // This is checked before the null bitmap, because the null alone couldn't tell a failed
        // load from a missing answer.
        assertTrue(answered[1]);
        assertNull(bitmaps[1]);
    }
}

/*
 * Base for home-screen fragments: subclasses supply the screen actions, and this class ties two of
 * them to the lifecycle, starting the slideshow on every resume and calling release on destroy. It
 * also offers an orientation check and screen-entry tracking.
 */
package com.zalrolix.wrenda.workflow.pages.home;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.alnoro.freeprints.utilities.networking.EventTracker;
import com.zalrolix.wrenda.mode.WDPage;

import java.util.ArrayList;

public abstract class BaseHomeFragment extends Fragment {

    public abstract void doUIRefresh();

    public abstract void hideContinueInProgressBook();

    public abstract void cartVisibleOrGone(Activity activity);

    /**
     * Called when the fragment is destroyed.
     */
    protected abstract void release();

    public abstract void startSlideImages();

    public abstract void stopSlideImages();

    public abstract void refreshBadgeOfMybooks();

    public abstract void onPageLayoutDeleted(ArrayList<WDPage> deletedPages);

    /**
     * The welcome pages stop sliding on pause; they slide again when Home comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSlideImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs after the fragment's own teardown.
        release();
    }

    public boolean isLandscape() {
        // Reads the current configuration on each call, so it follows rotations.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void trackEnterScreen(String screen) {
        // Sends an "enter_screen" event with the screen name as its value and null as the third
        // argument.
        EventTracker.getsInstance().trackEvent("enter_screen", screen, null);
    }
}

/*
 * Checks, with a 1000 ms interval and real sleeps, that ThrottledClickListener passes a click on
 * only when the interval has elapsed since the last click it accepted.
 */
package com.zalrolix.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThrottledClickListenerTest {
    @Test
    public void aClickInsideTheIntervalOfTheLastAcceptedOneIsDropped() throws Exception {
        final int[] clicks = {0};
        ThrottledClickListener listener = new ThrottledClickListener(1000) {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        // The first click is accepted; the immediate second click and the one 600 ms later both
        // fall inside the 1000 ms window that the first click opened.
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        Thread.sleep(600);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        // 1.1 s after the accepted click: the dropped one did not restart the interval.
        Thread.sleep(500);
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }
}

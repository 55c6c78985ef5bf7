/*
 * Checks that DeveloperPreferences.update invokes its callback whether the request fails or
 * succeeds, and that isReady follows only a successful answer. The first call goes to port 1 on
 * the local host and fails. After the stub server starts, the second call succeeds and the page
 * limits come from its reply.
 */
package com.zalrolix.wrenda.info;

import com.zalrolix.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeveloperPreferencesTest {
    @Test
    public void updateAlwaysCallsBackAndReadyFollowsTheAnswer() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        System.setProperty("server.url", "http://localhost:1/");
        DeveloperPreferences.update(calls::incrementAndGet);
        assertTrue(StubServer.await(() -> calls.get() == 1, 10000));
        // A failed update still calls back, so the counter alone cannot show success; isReady must
        // stay false.
        assertFalse(DeveloperPreferences.isReady());

        StubServer.start();
        DeveloperPreferences.update(calls::incrementAndGet);
        assertTrue(StubServer.await(() -> calls.get() == 2, 10000));
        assertTrue(DeveloperPreferences.isReady());
        // The two limits differ by flag: 60 for true and 100 for false, as the stub serves them.
        assertEquals(60, DeveloperPreferences.pageMaxNum(true));
        assertEquals(100, DeveloperPreferences.pageMaxNum(false));
    }
}

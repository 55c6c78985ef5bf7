/*
 * Checks that the premade-book status posted through PhotoBookAPI decides what the
 * PremadeBooksHelper singleton reports after a reload. One listener, registered once, counts every
 * successful load in answers. setStatusAndReload posts a status and waits for its callback. It
 * then starts a reload and waits for that counter to grow, so each assertion reads state from a
 * load that finished after the status change.
 */
package com.zalrolix.wrenda.helper;

import com.zalrolix.testing.StubServer;
import com.zalrolix.wrenda.mode.PhotoBookManager;
import com.zalrolix.wrenda.utilities.networking.PhotoBookAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PremadeBooksHelperTest {
    /**
     * Counts the listener's onSuccess calls. setStatusAndReload compares it with a snapshot to
     * tell that its own reload has answered.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Test
    public void statusUpdateChangesWhatIsServedAndTheNewBadge() throws Exception {
        StubServer.start();
        PremadeBooksHelper helper = PremadeBooksHelper.getInstance();
        helper.addPremadeBooksListener(new PremadeBooksHelper.IPremadeBooksListener() {
            @Override
            public void onSuccess(ArrayList<PhotoBookManager.PremadeBook> list) {
                answers.incrementAndGet();
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
            }
        });

        // With status "normal" the helper reports new books, one counted by each premade count
        // getter.
        setStatusAndReload("normal");
        assertTrue(helper.hasNewPremadeBooks());
        assertEquals(1, helper.getFreePrintsPremadeCount());
        assertEquals(1, helper.getInstagramPremadeCount());

        // After "home_view" the badge flag goes false, while the list still holds both books.
        setStatusAndReload("home_view");
        assertFalse(helper.hasNewPremadeBooks());
        assertEquals(2, helper.getPremadeBookList().size());
        // Puts the status back to "normal" so this test does not leave it at "home_view".
        setStatusAndReload("normal");
    }

    private void setStatusAndReload(String status) throws Exception {
        AtomicInteger done = new AtomicInteger();
        PhotoBookAPI.getsInstance().preMadeBookUpdateStatus(null, status, new PhotoBookAPI.APICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                done.incrementAndGet();
            }

            @Override
            public void onFailed(JSONObject errorObj) {
            }
        });
        // The status update must be answered before the reload starts, or the load could still see
        // the old status.
        assertTrue(StubServer.await(() -> done.get() == 1, 10000));
        // Snapshot taken before loadPremadeBooks, so only an answer that arrives after the reload
        // satisfies the wait below.
        int before = answers.get();
        PremadeBooksHelper.getInstance().loadPremadeBooks();
        assertTrue(StubServer.await(() -> answers.get() > before, 10000));
    }
}

/*
 * Checks that WelcomeViewModel.instance.getData fetches the welcome pages from the stub server and
 * publishes them on its LiveData. The test waits until the value is non-null, then checks the page
 * count and the image and text of the second page as served.
 */
package com.zalrolix.wrenda.workflow.pages.welcome;

import com.zalrolix.testing.StubServer;
import com.zalrolix.wrenda.info.WelcomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeViewModelTest {
    @Test
    public void servedPagesReachTheLiveData() throws Exception {
        StubServer.start();
        WelcomeViewModel.instance.getData();
        // The list arrives after the request answers; until then the LiveData value is null.
        assertTrue(StubServer.await(() -> WelcomeViewModel.instance.getMuLiveDataPhotoList().getValue() != null, 10000));
        List<WelcomePage> pages = WelcomeViewModel.instance.getMuLiveDataPhotoList().getValue();
        assertEquals(3, pages.size());
        assertEquals("assets://welcome/2.png", pages.get(1).image);
        assertEquals("Pick photos from your phone or Dropbox", pages.get(1).text);
    }
}

/*
 * Checks that TemplateManager becomes ready only after a server answer, and that it asks again
 * after a failure. The singleton is reset by reflection and server.url points at port 1 on the
 * local host, so during the first second isReady stays false. Once the stub server is up, the same
 * instance reaches ready without being rebuilt.
 */
package com.zalrolix.wrenda.mode;

import com.zalrolix.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {
    @Test
    public void readyOnlyOnceTheServerAnswered() throws Exception {
        Field instance = TemplateManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("server.url", "http://localhost:1/");
        TemplateManager manager = TemplateManager.getInstance();
        // await returns false when its time runs out, so this asserts that one second passes
        // without readiness.
        assertFalse(StubServer.await(manager::isReady, 1000));

        // The server comes up: a later check asks again and finds the templates.
        StubServer.start();
        assertTrue(StubServer.await(manager::isReady, 10000));
    }
}

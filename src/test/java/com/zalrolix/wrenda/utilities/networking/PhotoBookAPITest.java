/*
 * Checks how PhotoBookAPI reports calls. A successful tracking call reaches the stub server as a
 * record with its path and form fields, and onSuccess receives the parsed JSON body. A call to an
 * unreachable server ends in onFailed with a JSON object carrying a message. Each callback appends
 * a line starting with "success " or "failed " to answers, and the test waits on that list's size.
 */
package com.zalrolix.wrenda.utilities.networking;

import com.zalrolix.testing.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoBookAPITest {
    /**
     * Holds one line per callback, in arrival order, so the index tells which call answered.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void callIsRecordedWithItsFieldsAndFailureCallsBack() throws Exception {
        StubServer.start();
        PhotoBookAPI.getsInstance().trackCraftyClickExperiment("home", "", callBack());
        assertTrue(StubServer.await(() -> answers.size() == 1, 10000));
        assertEquals("success {\"status\":\"success\"}", answers.get(0));
        JSONArray records = StubServer.records();
        // The newest record is taken because the stub may still hold records from other calls.
        JSONObject last = records.getJSONObject(records.length() - 1);
        assertEquals("/tracking/crafty_click", last.getString("path"));
        // An empty value is still sent as a field with an empty string, next to the screen name.
        assertEquals("{\"screen\":\"home\",\"value\":\"\"}", last.getJSONObject("fields").toString());

        // Sends the next request to port 1 on the local host, where the test expects it to fail.
        System.setProperty("server.url", "http://localhost:1/");
        PhotoBookAPI.getsInstance().preMadeBookUpdateStatus(null, "home_view", callBack());
        assertTrue(StubServer.await(() -> answers.size() == 2, 10000));
        // Only the prefix is checked, because the message text comes from the failure itself.
        assertTrue(answers.get(1).startsWith("failed {\"message\":"));
        StubServer.start();
    }

    private PhotoBookAPI.APICallBack callBack() {
        return new PhotoBookAPI.APICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                answers.add("success " + response);
            }

            @Override
            public void onFailed(JSONObject errorObj) {
                answers.add("failed " + errorObj);
            }
        };
    }
}

/*
 * Runs real ApiClient requests against the local StubServer under Robolectric. recorder collects
 * each callback as text with a main-thread flag, and awaitAnswers pumps the main looper until
 * enough answers arrive. fieldsOf searches the server's log of received calls for the fields one
 * request sent.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnoro.wrenda.commonlibrary.api.ApiManager;
import com.zalrolix.testing.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Shared by every recorder in a test, so answers from several requests mix in arrival order.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** Records each answer, prefixed with whether it came on the main thread. */
    private <T> ApiCallback<T> recorder() {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answers.add(onMain() + " success " + data);
            }

            @Override
            public void onFailure(String msg) {
                answers.add(onMain() + " failure " + msg);
            }

            @Override
            public void onFinish() {
                answers.add(onMain() + " finish");
            }
        };
    }

    private static boolean onMain() {
        // True means the callback ran on the main looper's thread, which the assertions expect for
        // every answer.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void awaitAnswers(int count) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; after that it returns quietly and the
        // assertions report what is missing.
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static JSONObject fieldsOf(String path, String key, String value) throws Exception {
        JSONArray records = StubServer.records();
        for (int i = 0; i < records.length(); i++) {
            JSONObject fields = records.getJSONObject(i).getJSONObject("fields");
            // Matches on path and one field value, so two calls to the same path can be told
            // apart.
            if (records.getJSONObject(i).getString("path").equals(path) && value.equals(fields.optString(key))) {
                return fields;
            }
        }
        throw new AssertionError("no " + path + " call with " + key + "=" + value + " in " + records);
    }

    @Test
    public void trackingCallsReachTheServerWithTheirFields() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pca_type", "pb");
        params.put("choice_type", "no_thanks_pca");
        // A null value goes in here, and the check below expects it to reach the server as an
        // empty string.
        params.put("orig_order", null);
        ApiManager.getInstance().trackingFPAPCUChoice(params, recorder());
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackingPCUChoice("pt", "hash1", "get_app_pcu"), recorder());
        // Two requests that each answer success and then finish make four answers.
        awaitAnswers(4);

        assertEquals(2, answers.stream().filter("true success {\"status\":\"success\"}"::equals).count());
        assertEquals(2, answers.stream().filter("true finish"::equals).count());
        JSONObject pca = fieldsOf("/tracking/pca_choice", "choice_type", "no_thanks_pca");
        assertEquals("pb", pca.getString("pca_type"));
        assertEquals("", pca.getString("orig_order"));
        JSONObject pcu = fieldsOf("/tracking/pcu_choice", "choice_type", "get_app_pcu");
        assertEquals("pt", pcu.getString("pca_type"));
        assertEquals("hash1", pcu.getString("auto_login_hash"));
    }

    @Test
    public void anErrorStatusAnswersFailureThenFinish() throws Exception {
        // A path the stub server has no answer for, which the assertions expect to give HTTP 404.
        ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl("banner/none"), recorder());
        awaitAnswers(2);

        assertEquals(2, answers.size());
        // onFailure comes first with the status in its message, and onFinish still follows it.
        assertTrue(answers.get(0), answers.get(0).startsWith("true failure HTTP 404"));
        assertEquals("true finish", answers.get(1));
    }
}

/*
 * Turns ApiClient's callbacks into the two-method APICallBack that callers use. Both requests go
 * through request, which passes a success body on and wraps a failure message in a JSON object.
 */
package com.zalrolix.wrenda.utilities.networking;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;

import org.json.JSONObject;

import java.util.Collections;

import retrofit2.Call;

public class PhotoBookAPI {
    private static final PhotoBookAPI sInstance = new PhotoBookAPI();

    /**
     * Exactly one of the two is called for every request; a failure gets {"message": ...}.
     */
    public interface APICallBack {
        void onSuccess(JSONObject response);

        void onFailed(JSONObject errorObj);
    }

    public static PhotoBookAPI getsInstance() {
        return sInstance;
    }

    /**
     * Sets the status of the premade book bookId, or of all of them when bookId is null or empty.
     */
    public void preMadeBookUpdateStatus(String bookId, String status, APICallBack callBack) {
        request(ApiClient.getService(PhotoBookStores.class).updatePremadeStatus(bookId, status), callBack);
    }

    public void trackCraftyClickExperiment(String screen, String value, APICallBack callBack) {
        request(ApiClient.getService(PhotoBookStores.class).trackCraftyClick(screen, value), callBack);
    }

    /**
     * callBack must be non-null, as it is used without a check. onFinish forwards nothing because
     * APICallBack has no finish step.
     */
    private static void request(Call<JSONObject> call, final APICallBack callBack) {
        ApiClient.request(call, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                // A failure message "timeout" reaches onFailed as {"message":"timeout"}.
                callBack.onFailed(new JSONObject(Collections.singletonMap("message", msg)));
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

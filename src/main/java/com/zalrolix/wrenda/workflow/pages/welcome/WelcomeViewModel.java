/*
 * Keeps one shared instance whose LiveData receives the welcome page list. getData asks the
 * server, Gson turns the pages array into WelcomePage objects and the result goes to the
 * LiveData's observers. getDeviceType picks a reference artwork size for the current screen.
 */
package com.zalrolix.wrenda.workflow.pages.welcome;

import android.util.Size;

import androidx.lifecycle.MutableLiveData;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrolix.wrenda.PurpleRainApp;
import com.zalrolix.wrenda.info.WelcomePage;
import com.zalrolix.wrenda.utilities.networking.PhotoBookStores;

import org.json.JSONObject;

import java.util.List;

/**
 * The welcome carousel's pages from GET /photobook/welcome ({"pages": [{"image", "text"}]}).
 */
public class WelcomeViewModel {
    public static final WelcomeViewModel instance = new WelcomeViewModel();

    /**
     * Stays empty until the first successful getData, and a failed call leaves the previous list
     * in place.
     */
    private final MutableLiveData<List<WelcomePage>> muLiveDataPhotoList = new MutableLiveData<>();

    /**
     * The reference size of the welcome artwork on each kind of screen; the pager keeps its aspect
     * ratio.
     */
    public enum DeviceType {
        /**
         * Sizes are width by height: phone portrait at 1080 by 720 is a 3:2 frame, and pad
         * landscape at 2048 by 768 is 8:3.
         */
        PHONE_PORTRAIT(1080, 720), PHONE_LANDSCAPE(1920, 480), PAD_PORTRAIT(1536, 1152), PAD_LANDSCAPE(2048, 768);

        private final Size size;

        DeviceType(int width, int height) {
            size = new Size(width, height);
        }

        public Size getSize() {
            return size;
        }
    }

    public MutableLiveData<List<WelcomePage>> getMuLiveDataPhotoList() {
        return muLiveDataPhotoList;
    }

    public void getData() {
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).getWelcomePages(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // setValue must run on the main thread; ApiClientTest checks that ApiClient
                // delivers onSuccess there.
                muLiveDataPhotoList.setValue(new Gson().<List<WelcomePage>>fromJson(data.optJSONArray("pages").toString(),
                        new TypeToken<List<WelcomePage>>() {}.getType()));
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.e("WelcomeViewModel", "welcome pages: " + msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public DeviceType getDeviceType(boolean isLandscape) {
        // Only a PAD_3x4 device uses the pad sizes; any other device type falls back to the phone
        // sizes.
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.DeviceType.PAD_3x4) {
            return isLandscape ? DeviceType.PAD_LANDSCAPE : DeviceType.PAD_PORTRAIT;
        }
        return isLandscape ? DeviceType.PHONE_LANDSCAPE : DeviceType.PHONE_PORTRAIT;
    }
}

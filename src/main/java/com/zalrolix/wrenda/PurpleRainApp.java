/*
 * Sets up the application when it is created: it stores itself for static lookups, hands itself to
 * AppConfig and initialises the global image loader with default settings. It also has a
 * main-thread handler for posting work. The static device registration clears shouldRegisterDevice
 * before sending the request and sets it again only on failure, so the flag shows whether another
 * attempt is due.
 */
package com.zalrolix.wrenda;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrolix.wrenda.info.Preference;
import com.zalrolix.wrenda.utilities.networking.PhotoBookStores;

import org.json.JSONObject;


public class PurpleRainApp extends Application {
    private static final String TAG = PurpleRainApp.class.getSimpleName();
    /**
     * True until the device registration has been sent; set again when it fails.
     */
    public static boolean shouldRegisterDevice = true;
    private static PurpleRainApp lastInstance;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getLastInstance and AppStrings already work for the rest of this setup.
        lastInstance = this;
        AppConfig.setApplication(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static PurpleRainApp getLastInstance() {
        return lastInstance;
    }

    public void postInMainQuery(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Registers this install with the server; the promo overlay comes with the app config
     * (AppConfigManager).
     */
    public static void deviceRegisterAndGetPromo() {
        // Cleared before sending, so the flag already reads false while the request is pending.
        shouldRegisterDevice = false;
        // The install ID from Preference identifies this install to the server.
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).registerDevice(Preference.getInstallID()), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtils.d(TAG, "device registered: " + data);
            }

            @Override
            public void onFailure(String msg) {
                shouldRegisterDevice = true;
                LogUtils.e(TAG, "device register: " + msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

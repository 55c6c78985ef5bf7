/*
 * Loads the template list when the singleton is made and keeps trying until it has it. isReady is
 * both the check and the trigger: with no list and no request out, it sends one. A failed request
 * also posts isReady to the main thread after RETRY_DELAY milliseconds.
 */
package com.zalrolix.wrenda.mode;

import android.os.Handler;
import android.os.Looper;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.zalrolix.wrenda.utilities.networking.PhotoBookStores;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The photo-book templates from GET /photobook/templates ({"templates": [...]}), loaded on first use.
 */
public class TemplateManager {
    private static final long RETRY_DELAY = 3000;
    private static TemplateManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bound to isReady, so a delayed retry loads again only while templates are missing and no
     * request is in flight.
     */
    private final Runnable retry = this::isReady;

    private JSONArray templates;
    /**
     * True from sending until onFinish, so repeated checks never start a second request.
     */
    private boolean loading;

    public static synchronized TemplateManager getInstance() {
        if (sInstance == null) {
            sInstance = new TemplateManager();
            sInstance.load();
        }
        return sInstance;
    }

    /**
     * Until the templates have loaded, each check asks the server again (when no request is out).
     * A failed load is also tried again a few seconds later, for as long as they are missing, so
     * the start screen's retry finds them once the server answers.
     */
    public boolean isReady() {
        if (templates == null && !loading) {
            load();
        }
        return templates != null;
    }

    private void load() {
        loading = true;
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).getTemplates(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optJSONArray gives null for a missing or non-array key. That leaves the manager
                // not ready with no retry posted, so only a later isReady call loads again.
                templates = data.optJSONArray("templates");
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.e("TemplateManager", "templates: " + msg);
                // Removing before posting keeps at most one pending retry. A failure at 0 s runs
                // isReady at 3 s, and if that fails too, the next runs 3 s later.
                handler.removeCallbacks(retry);
                handler.postDelayed(retry, RETRY_DELAY);
            }

            @Override
            public void onFinish() {
                loading = false;
            }
        });
    }
}

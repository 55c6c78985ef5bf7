/*
 * Keeps the server's premade books in a lazily created singleton. The first getInstance call
 * creates the instance and starts a load. Each load replaces the list and tells every registered
 * listener of success or failure. The count and flag queries read the list left by the last
 * successful load, which is empty until then, so they return 0 or false before the first answer.
 */
package com.zalrolix.wrenda.helper;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrolix.wrenda.mode.PhotoBookManager;
import com.zalrolix.wrenda.utilities.networking.PhotoBookStores;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The premade books the server offers (GET /photobook/premade: {"books":[{"id","type","source"}]}),
 * loaded on first use and on loadPremadeBooks; listeners hear of each answer.
 */
public class PremadeBooksHelper {
    private static PremadeBooksHelper sInstance;

    /**
     * Replaced, never changed in place, by each successful load; getPremadeBookList hands out this
     * same list object.
     */
    private ArrayList<PhotoBookManager.PremadeBook> premadeBookList = new ArrayList<>();
    private final List<IPremadeBooksListener> listeners = new ArrayList<>();

    public interface IPremadeBooksListener {
        void onSuccess(ArrayList<PhotoBookManager.PremadeBook> list);

        void onFailed(JSONObject jsonObject);
    }

    /**
     * synchronized so that two threads cannot both create and load an instance. The load starts
     * before the instance is returned, so a listener added right afterwards still hears the answer
     * if it arrives later.
     */
    public static synchronized PremadeBooksHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PremadeBooksHelper();
            sInstance.loadPremadeBooks();
        }
        return sInstance;
    }

    public void loadPremadeBooks() {
        ApiClient.request(ApiClient.getService(PhotoBookStores.class).getPremadeBooks(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Gson converts the books array into PremadeBook objects through a TypeToken,
                // which keeps the element type that a plain ArrayList class would lose.
                premadeBookList = new Gson().fromJson(data.optJSONArray("books").toString(),
                        new TypeToken<ArrayList<PhotoBookManager.PremadeBook>>() {}.getType());
                // Iterating over a copy lets a listener remove itself inside its callback without
                // a ConcurrentModificationException.
                for (IPremadeBooksListener listener : new ArrayList<>(listeners)) {
                    listener.onSuccess(premadeBookList);
                }
            }

            @Override
            public void onFailure(String msg) {
                for (IPremadeBooksListener listener : new ArrayList<>(listeners)) {
                    // The failure text is wrapped as {"message": msg} for listeners that take a
                    // JSONObject.
                    listener.onFailed(new JSONObject(Collections.singletonMap("message", msg)));
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void addPremadeBooksListener(IPremadeBooksListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once per answer.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePremadeBooksListener(IPremadeBooksListener listener) {
        listeners.remove(listener);
    }

    public ArrayList<PhotoBookManager.PremadeBook> getPremadeBookList() {
        return premadeBookList;
    }

    /**
     * A book is new until its status was set (type "normal" means none was).
     */
    public boolean hasNewPremadeBooks() {
        for (PhotoBookManager.PremadeBook book : premadeBookList) {
            // The type is compared ignoring case.
            if ("normal".equalsIgnoreCase(book.type)) {
                return true;
            }
        }
        return false;
    }

    public int getFreePrintsPremadeCount() {
        return count("freeprints");
    }

    public int getInstagramPremadeCount() {
        return count("instagram");
    }

    private int count(String source) {
        int count = 0;
        for (PhotoBookManager.PremadeBook book : premadeBookList) {
            // equals is called on the given source, so a book with a null source is simply not
            // counted.
            if (source.equals(book.source)) {
                count++;
            }
        }
        return count;
    }
}

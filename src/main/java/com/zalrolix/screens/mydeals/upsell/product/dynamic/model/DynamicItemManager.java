/*
 * Keeps one DynamicItem per template id for each PCU key. A PCU's map is loaded lazily from its
 * JSON file on first access, and the whole map is written back on save. Item lookup and saving
 * both read the PCU from DynamicManager, so they act on whichever PCU is currently selected. The
 * class also holds the list of items added to orders and the add-another flag, which live only in
 * memory.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items being designed, one per template of each PCU, and the items added to orders. A PCU's
 * items are saved to a file in the app's files dir and read back the first time the PCU is used in
 * a process.
 */
public class DynamicItemManager {
    private static DynamicItemManager instance;

    /**
     * The outer key is the PCU and the inner key is the template id. An inner map present here,
     * even an empty one, stops the file from being read again.
     */
    private final HashMap<String, HashMap<String, DynamicItem>> itemMap = new HashMap<>();
    private final List<DynamicItem> addedOrderItems = new ArrayList<>();
    private boolean addAnother = false;

    public static synchronized DynamicItemManager getInstance() {
        if (instance == null) {
            instance = new DynamicItemManager();
        }
        return instance;
    }

    /**
     * Creates the template's item for the current PCU and SKU when there is none.
     */
    public DynamicItem getDynamicItemByTemplateId(String templateId) {
        // getItems may read the PCU's file first. A template missing from it gets a fresh item
        // with the current SKU, kept in memory until the next save.
        HashMap<String, DynamicItem> items = getItems(DynamicManager.getInstance().getConfigPCUKey());
        DynamicItem item = items.get(templateId);
        if (item == null) {
            item = new DynamicItem(templateId, DynamicManager.getInstance().getSkuKey());
            items.put(templateId, item);
        }
        return item;
    }

    /**
     * Writes all items of the current PCU, which include the template's.
     */
    public void saveDynamicItemToFile(String templateId) {
        String pcuKey = DynamicManager.getInstance().getConfigPCUKey();
        JSONObject json = new JSONObject();
        try {
            // Every template of the PCU goes into one object keyed by template id, which is the
            // format loadItems reads back.
            for (Map.Entry<String, DynamicItem> entry : getItems(pcuKey).entrySet()) {
                json.put(entry.getKey(), entry.getValue().exportJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns before the file is opened, so the previous file is left as it
            // was.
            return;
        }
        // FileOutputStream truncates, so the file holds only this write; an IOException is printed
        // and the write is lost.
        try (OutputStream out = new FileOutputStream(getItemFile(pcuKey))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<DynamicItem> getAddedOrderItems() {
        return addedOrderItems;
    }

    public void addToOrders(DynamicItem item) {
        // An item already in the list, by equals, is not added a second time.
        if (!addedOrderItems.contains(item)) {
            addedOrderItems.add(item);
        }
    }

    public boolean isAddAnother() {
        return addAnother;
    }

    public void setAddAnother(boolean addAnother) {
        this.addAnother = addAnother;
    }

    /**
     * Drops the PCU's items and their file, so the next item starts from the template's defaults.
     */
    public void resetItemMap(String pcuKey) {
        // Puts an empty map rather than removing the key, so the next access does not reload the
        // file. The file is deleted as well, and the result of delete is ignored.
        itemMap.put(pcuKey, new HashMap<>());
        getItemFile(pcuKey).delete();
    }

    private HashMap<String, DynamicItem> getItems(String pcuKey) {
        HashMap<String, DynamicItem> items = itemMap.get(pcuKey);
        if (items == null) {
            items = loadItems(pcuKey);
            itemMap.put(pcuKey, items);
        }
        return items;
    }

    /**
     * Saved items get their photos' cart items back into MDCart, which starts empty in a new
     * process.
     */
    private HashMap<String, DynamicItem> loadItems(String pcuKey) {
        HashMap<String, DynamicItem> items = new HashMap<>();
        File file = getItemFile(pcuKey);
        // With no file yet the map is empty, and getItems caches it.
        if (!file.exists()) {
            return items;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads the whole file in 8192-byte chunks before parsing, and decodes it as UTF-8 to
            // match the save.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String templateId = keys.next();
                DynamicItem item = new DynamicItem();
                item.load(json.getJSONObject(templateId));
                item.recoverCartItem2Cart();
                items.put(templateId, item);
            }
        } catch (IOException | JSONException e) {
            // A failure part-way through keeps the items loaded before it, and getItems caches
            // that partial map.
            e.printStackTrace();
        }
        return items;
    }

    private File getItemFile(String pcuKey) {
        // One file per PCU in the app's files dir; for example, key p1 gives
        // dynamic_items_p1.json.
        return new File(AppConfig.getApplication().getFilesDir(), "dynamic_items_" + pcuKey + ".json");
    }
}

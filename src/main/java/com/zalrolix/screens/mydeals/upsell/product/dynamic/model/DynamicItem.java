/*
 * Models one customised product item: template, layout and background ids, a SKU key, a colour,
 * the photos placed in its slots, a single caption, the cart items it uses, and quantities by key.
 * A new item takes its default layout, background and caption from DynamicManager. Saved items
 * pass through load and exportJSONObject, which use the same keys, or through the Parcel
 * constructor and writeToParcel, which must keep the same field order. Layout-driven methods look
 * up the layout by templateId and layoutId, so changing either id changes what they see. Photos
 * and captions get a back-reference to this item on each add or load path, but neither a parcel
 * nor a JSON round trip carries that reference.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.tools.HashUtils;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.mydeals.upsell.SkuManager;
import com.zalrolix.screens.mydeals.upsell.data.SkuInfo;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.BackgroundConfig;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicItem implements Parcelable {
    private String uid; // Local id, created from the current time
    private boolean initialized = false;
    private String templateId;
    /**
     * Cart items are not written to the parcel, so an item read from a parcel starts with none;
     * copy adds them back.
     */
    private ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
    private ArrayList<DynamicPhoto> photos = new ArrayList<>();
    private ArrayList<DynamicCaption> captions = new ArrayList<>();
    /**
     * Quantity per item key. setQuantity(int) stores its value under skuKey.
     */
    private HashMap<String, Integer> quantities = new HashMap<>();
    private String skuKey;
    private String color;
    private String layoutId;
    private String backgroundId;

    public DynamicItem() {
        // The ids start as empty strings, while color stays null.
        uid = DynamicItem.getItemIDByTime();
        this.templateId = "";
        this.skuKey = "";
        layoutId = "";
        backgroundId = "";
    }

    public DynamicItem(String templateId, String skuKey) {
        uid = DynamicItem.getItemIDByTime();
        this.templateId = templateId;
        this.skuKey = skuKey;

        DynamicTemplate currentTemplate = DynamicManager.getInstance().getTemplate(templateId);
        if (currentTemplate != null) {
            // When the template is unknown, layoutId stays null and the layout lookup below finds
            // nothing.
            layoutId = currentTemplate.getDefaultLayoutId();

        }

        LayoutConfig currentLayout = DynamicManager.getInstance().getLayout(templateId, layoutId);
        if (currentLayout != null) {


            List<BackgroundConfig> bgs = currentLayout.getBackgrounds();
            // The first background marked as default wins. If none is marked, backgroundId stays
            // null.
            for (BackgroundConfig bg : bgs) {
                if (bg.isDefault) {
                    backgroundId = bg.id;
                    break;
                }
            }

            ArrayList<CaptionSlot> slotList = currentLayout.getCaptionSlots();
            if (slotList != null && slotList.size() > 0) {
                // This must run after templateId and layoutId are set, because the caption
                // constructor reads them back from this item to find its slot.
                DynamicCaption defaultCaption = new DynamicCaption(this);
                addCaption(defaultCaption);
            }
        }

    }

    protected DynamicItem(Parcel in) {
        // The read order must match writeToParcel exactly: six strings, photos, captions, then the
        // quantity count followed by key and value pairs.
        this.templateId = in.readString();
        uid = in.readString();
        skuKey = in.readString();
        layoutId = in.readString();
        backgroundId = in.readString();
        color = in.readString();

        photos = new ArrayList<>();
        // Photos and captions read here have no parent, because their parcels do not carry it.
        in.readTypedList(photos, DynamicPhoto.CREATOR);

        captions = new ArrayList<>();
        in.readTypedList(captions, DynamicCaption.CREATOR);

        // For example, quantities {a=2} arrive as 1, "a", 2.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            int value = in.readInt();
            quantities.put(key, value);
        }
    }

    public void writeToParcel(Parcel out, int flags) {

        out.writeString(templateId);
        out.writeString(uid);
        out.writeString(skuKey);
        out.writeString(layoutId);
        out.writeString(backgroundId);
        out.writeString(color);

        out.writeTypedList(photos);
        out.writeTypedList(captions);

        out.writeInt(quantities.size());
        for (Map.Entry<String, Integer> e : quantities.entrySet()) {
            out.writeString(e.getKey());
            out.writeInt(e.getValue());
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {
        @Override
        public DynamicItem createFromParcel(Parcel in) {
            return new DynamicItem(in);
        }

        @Override
        public DynamicItem[] newArray(int size) {
            return new DynamicItem[size];
        }
    };

    public static String getItemIDByTime() {
        // The uid is a hash of the current time in milliseconds written as decimal text.
        long time = System.currentTimeMillis();
        return HashUtils.getStringHash(time + "");
    }


    /**
     * Load item
     *
     * @param itemObj
     */
    public void load(JSONObject itemObj) {
        // A missing key gives null for template, sku_key, layout_id and background_id, but an
        // empty string for color and uid.
        this.templateId = itemObj.optString("template", null);
        this.color = itemObj.optString("color");
        this.uid = itemObj.optString("uid");
        this.skuKey = itemObj.optString("sku_key", null);
        this.layoutId = itemObj.optString("layout_id", null);
        this.backgroundId = itemObj.optString("background_id", null);

        JSONArray photosArray = itemObj.optJSONArray("photos");
        // A list is replaced only when its key is present. If the key is absent, the current
        // photos, captions, cart items or quantities are kept. Entries that are not JSON objects
        // are skipped.
        if (photosArray != null) {
            photos.clear();
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject photoObj = photosArray.optJSONObject(i);
                if (photoObj != null) {
                    DynamicPhoto photo = new DynamicPhoto(photoObj);
                    photo.setParent(this);
                    photos.add(photo);
                }
            }
        }


        JSONArray captionsArray = itemObj.optJSONArray("texts");
        if (captionsArray != null) {
            captions.clear();

            for (int i = 0; i < captionsArray.length(); i++) {
                JSONObject captionObj = captionsArray.optJSONObject(i);
                if (captionObj != null) {
                    DynamicCaption caption = new DynamicCaption(captionObj);
                    caption.setParent(this);
                    captions.add(caption);
                }
            }
        }

        JSONArray itemsObj = itemObj.optJSONArray("cartitems");
        if (itemsObj != null) {
            cartItems.clear();
            for (int i = 0; i < itemsObj.length(); i++) {
                JSONObject itemObject = itemsObj.optJSONObject(i);
                if (itemObject != null) {
                    MDCart.MDCartItem item = new MDCart.MDCartItem(itemObject);
                    cartItems.add(item);
                }
            }
        }


        JSONObject quantityObj = itemObj.optJSONObject("quantities");
        if (quantityObj != null) {
            quantities.clear();
            Iterator<String> keys = quantityObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optInt gives 0 for a value that is not a number.
                int value = quantityObj.optInt(key);
                quantities.put(key, value);
            }
        }
    }

    /**
     * Exports JSON object.
     */
    public JSONObject exportJSONObject() {

        JSONObject obj = new JSONObject();

        try {
            // The keys mirror the ones load reads, so exporting and then loading gives back the
            // same ids, photos, texts, cart items and quantities.
            obj.put("template", templateId);
            obj.put("uid", uid);
            obj.put("color", this.color);
            obj.put("sku_key", skuKey);
            obj.put("layout_id", layoutId);
            obj.put("background_id", backgroundId);


            // photos
            JSONArray photosArray = new JSONArray();
            for (DynamicPhoto photo : photos) {
                photosArray.put(photo.exportJSONObject());
            }
            obj.put("photos", photosArray);

            JSONArray captionsArray = new JSONArray();
            for (DynamicCaption caption : captions) {
                captionsArray.put(caption.exportJSONObject());
            }
            obj.put("texts", captionsArray);

            JSONArray itemsObj = new JSONArray();
            for (MDCart.MDCartItem cartItem : cartItems) {
                itemsObj.put(cartItem.exportJSONObject());
            }
            obj.put("cartitems", itemsObj);

            JSONObject quantityObj = new JSONObject();
            if (quantities != null) {
                for (Map.Entry<String, Integer> e : quantities.entrySet()) {
                    quantityObj.put(e.getKey(), e.getValue());
                }
                obj.put("quantities", quantityObj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public DynamicItem copy() {
        DynamicItem item = ScreenUtils.copy(this, CREATOR);
        // The copy's lists are cleared and refilled, so photos and captions are copied one by one
        // rather than shared with this item.
        item.getPhotos().clear();
        ArrayList<DynamicPhoto> photos = this.getPhotos();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                DynamicPhoto photo = photos.get(i);
                // addPhoto also calls save and marks the photo's cart item in MDCart as filtered,
                // so copying has those effects too.
                item.addPhoto(photo.copy());
            }
        }

        item.getDynamicCaptions().clear();
        ArrayList<DynamicCaption> captions = this.getDynamicCaptions();
        if (captions != null) {
            for (int i = 0; i < captions.size(); i++) {
                DynamicCaption caption = captions.get(i);
                // addCaption replaces any existing caption, so the copy keeps only the last
                // caption of the source list.
                item.addCaption(caption.copy());
            }
        }

        item.getCartItems().clear();
        ArrayList<MDCart.MDCartItem> cartItems = this.getCartItems();
        if (cartItems != null) {
            for (int i = 0; i < cartItems.size(); i++) {
                MDCart.MDCartItem cartItem = cartItems.get(i);
                // Cart items are added as the same objects, not copies, so both items share them.
                item.addCartItem(cartItem);
            }
        }

        item.setColor(this.getColor());
        // setQuantities copies the entries into the copy's own map.
        item.setQuantities(this.getQuantities());
        return item;
    }


    private LayoutConfig getCurrentLayout() {
        return DynamicManager.getInstance().getLayout(this.templateId, this.layoutId);
    }

    public String getTemplateId() {
        return templateId;
    }


    /**
     * Sets both ids together, because the layout lookup below needs the pair. A default caption is
     * added only when the item has no caption yet, and the colour is then reset to an empty
     * string.
     */
    public void setTemplateId(String templateId, String layoutId) {
        this.templateId = templateId;
        this.layoutId = layoutId;

        LayoutConfig currentLayout = getCurrentLayout();
        if (captions.size() <= 0 && currentLayout != null) {
            ArrayList<CaptionSlot> slotList = currentLayout.getCaptionSlots();
            if (slotList != null && slotList.size() > 0) {
                DynamicCaption defaultCaption = new DynamicCaption(this);
                addCaption(defaultCaption);
            }
        }

        this.setColor("");

    }

    public ArrayList<DynamicCaption> getCaptions() {
        return captions;
    }

    public ArrayList<DynamicPhoto> getPhotos() {
        return photos;
    }

    /**
     * Finds the first photo whose slot name equals position, then the cart item whose id matches
     * that photo's item id, ignoring case. For example, slot "p1" holding photo id "ab" returns
     * the cart item with id "AB". It returns null if either lookup fails.
     */
    public MDCart.MDCartItem getCartItem(String position) {
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        for (DynamicPhoto photo : photos) {
            if (position.equals(photo.slotName)) {
                String itemId = photo.itemId;
                return findCartItem(itemId);
            }
        }
        return null;
    }

    private MDCart.MDCartItem findCartItem(String id) {
        if (cartItems == null || cartItems.isEmpty()) {
            return null;
        }
        for (MDCart.MDCartItem cartItem : cartItems) {
            if (id.equalsIgnoreCase(cartItem.getItemID())) {
                return cartItem;
            }
        }

        return null;
    }

    public DynamicPhoto getPhoto(String imgSlotName) {
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        for (DynamicPhoto photo : photos) {
            // TextUtils.equals lets a null slot name match a photo with a null slot name.
            if (TextUtils.equals(imgSlotName, photo.slotName)) {
                return photo;
            }
        }

        return null;
    }

    public ArrayList<DynamicCaption> getDynamicCaptions() {
        return captions;
    }

    public String getUid() {
        return uid;
    }

    public DynamicCaption getDefaultCaption() {
        if (captions != null && captions.size() > 0) {
            return captions.get(0);
        }

        return null;
    }


    /**
     * Returns null until SkuManager reports that its SKU map is ready.
     */
    public SkuInfo getSkuInfo() {
        if (!SkuManager.getInstance().isSkuMapReady()) {
            return null;
        }
        return SkuManager.getInstance().getSkuByKey(this.skuKey);
    }

    /**
     * Returns 0 for an empty key or a key with no stored quantity.
     */
    public int getQuantity(String itemKey) {
        if (TextUtils.isEmpty(itemKey)) {
            return 0;
        }

        if (quantities == null || !quantities.containsKey(itemKey)) {
            return 0;
        }
        return quantities.get(itemKey);
    }

    public void setQuantity(String itemKey, int quantity) {
        if (TextUtils.isEmpty(itemKey)) {
            return;
        }

        if (quantities == null) {
            return;
        }
        quantities.put(itemKey, quantity);

    }

    /**
     * Stores the quantity under the current skuKey, and does nothing while that key is empty.
     */
    public void setQuantity(int quantity) {
        if (TextUtils.isEmpty(skuKey)) {
            return;
        }
        if (quantities == null) {
            return;
        }
        quantities.put(skuKey, quantity);

    }

    public HashMap<String, Integer> getQuantities() {
        return this.quantities;
    }

    /**
     * A null map is ignored. Otherwise all current entries are replaced with the given ones.
     */
    public void setQuantities(HashMap<String, Integer> others) {
        if (others == null) {
            return;
        }
        quantities.clear();
        quantities.putAll(others);
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<MDCart.MDCartItem> getCartItems() {
        return cartItems;

    }

    public void addCartItem(MDCart.MDCartItem cartItem) {
        cartItems.add(cartItem);
    }

    public void addPhoto(DynamicPhoto photo) {
        // Only one photo is kept per slot. A photo for a slot that is already filled replaces the
        // old one.
        DynamicPhoto existPhoto = getPhoto(photo.slotName);
        if (existPhoto != null) {
            photos.remove(existPhoto);
        }
        photos.add(photo);
        photo.setParent(this);


        this.save();

        String photoItemId = photo.getItemID();
        if (!TextUtils.isEmpty(photoItemId)) {
            // The matching item in the shared MDCart, if it is still there, is marked as filtered.
            MDCart.MDCartItem cartItem = MDCart.getInstance().getItemByItemID(photoItemId);
            if (cartItem != null) {
                cartItem.setIsFilted(true);
            }
        }

    }

    /**
     * Adds back to the shared MDCart each stored cart item whose non-empty id is no longer found
     * there. Items that are still present are left alone.
     */
    public void recoverCartItem2Cart() {
        if (cartItems == null || cartItems.isEmpty()) {
            return;
        }
        for (MDCart.MDCartItem cartItem : cartItems) {
            String itemId = cartItem.getItemID();
            if (!TextUtils.isEmpty(itemId) && MDCart.getInstance().getItemByItemID(itemId) == null) {
                MDCart.getInstance().addItem(cartItem);
            }
        }
    }


    public void addCaption(DynamicCaption caption) {
        // The item holds at most one caption, so adding a caption always replaces the previous
        // one.
        captions.clear();

        captions.add(caption);
        caption.setParent(this);

        this.save();

    }


    /**
     * Does nothing in this class. addPhoto and addCaption call it after each change, and it is
     * protected so a subclass can override it.
     */
    protected void save() {
    }


    /**
     * Returns true when the layout is unknown and false when it has no caption slots. Otherwise it
     * returns false once the caption is edited locally, or when both the caption text and the
     * slot's default text are empty. An item without a caption counts as unedited, with no text.
     */
    public boolean isDefaultCaption(int s) {
        LayoutConfig currentLayout = getCurrentLayout();
        if (currentLayout == null) {
            return true;
        }
        //not have  caption
        if (currentLayout.getCaptionSlots().size() <= 0) {
            return false;
        }

        DynamicCaption caption = getDefaultCaption();
        CaptionSlot defaultSlot = currentLayout.getDefaultCaptionSlot();


        // check caption is  edit
        if ((caption != null && caption.isLocalEdited())
                || ((caption == null || TextUtils.isEmpty(caption.getContent())) && TextUtils.isEmpty(defaultSlot.defaultText))) {
            return false;
        }

        return true;
    }

    public String getSkuKey() {
        return skuKey;
    }

    public void setSkuKey(String skuKey) {
        // For example, in the add-another workflow a key "A" whose SKU info gives an add-another
        // value "B" is stored as "B". Outside that workflow, or when there is no such value, the
        // given key is stored.
        String targetSkuKey = skuKey;


        if (DynamicManager.getInstance().isAddAnotherWorkflow()) {
            SkuInfo info = SkuManager.getInstance().getSkuByKey(skuKey);
            if (info != null) {
                if (!TextUtils.isEmpty(info.getAddAnotherPo())) {
                    // Add another, need to use another sku instead of current;
                    targetSkuKey = info.getAddAnotherPo();
                }
            }
        }

        this.skuKey = targetSkuKey;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(String backgroundId) {
        this.backgroundId = backgroundId;
    }

    /**
     * Returns false when the layout is unknown and true when the layout has no photo slot.
     * Otherwise it returns true once at least one photo is placed.
     */
    public boolean hasPhotoAdded() {
        LayoutConfig currentLayout = getCurrentLayout();
        if (currentLayout == null) {
            return false;
        }
        if (!currentLayout.hasPhotoSlot()) {
            return true;
        }
        return (photos != null && photos.size() > 0);
    }
}

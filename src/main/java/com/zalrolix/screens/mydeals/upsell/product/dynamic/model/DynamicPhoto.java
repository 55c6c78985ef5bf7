/*
 * Describes one photo placed in a layout slot: the slot name, the id of the cart item it shows,
 * and edit information (offsets, zoom, rotation, flip, gray filter). load reads the JSON form,
 * where "grayed" is either a boolean or an array of filter objects, and exportJSONObject always
 * writes it back as a boolean. The parcel carries the slot name, item id and edit information but
 * not the parent item, so copy sets the parent again. setItemID and setEditInfo call the save hook
 * after each change.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPhoto implements Parcelable {

    /**
     * Matched against slot names by DynamicItem.getPhoto, which keeps at most one photo per slot.
     */
    public String slotName;
    /**
     * Compared, ignoring case, with cart item ids by DynamicItem.getCartItem.
     */
    public String itemId;
    private DynamicItem parent;
    private MDPhotoEditHelper.MDImageMeta editInfo;


    public DynamicPhoto() {

    }

    public DynamicPhoto(JSONObject obj) {
        this.load(obj);
    }



    protected DynamicPhoto(Parcel in) {
        slotName = in.readString();
        itemId = in.readString();
        editInfo =  in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotName);
        dest.writeString(itemId);
        dest.writeParcelable(editInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicPhoto> CREATOR = new Creator<DynamicPhoto>() {
        @Override
        public DynamicPhoto createFromParcel(Parcel in) {
            return new DynamicPhoto(in);
        }

        @Override
        public DynamicPhoto[] newArray(int size) {
            return new DynamicPhoto[size];
        }
    };

    public DynamicPhoto copy () {
        DynamicPhoto photo = ScreenUtils.copy(this, CREATOR);
        photo.setSlotName(this.getSlotName());
        // The copy is given the same edit information object as the original, so an edit made
        // through one photo is seen by both.
        photo.setEditInfo(this.getEditInfo());
        photo.setItemID(this.getItemID());
        photo.setParent(this.getParent());

        return photo;
    }

    public DynamicItem getParent() {
        return parent;
    }

    public void setParent(DynamicItem parent) {
        this.parent = parent;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public String getItemID() {
        return itemId;
    }

    public void setItemID(String itemId) {
        this.itemId = itemId;


        this.save();
    }

    public void setEditInfo(MDPhotoEditHelper.MDImageMeta editInfo) {
        if (editInfo == null) {
            // A null value is ignored, so edit information once set cannot be cleared through this
            // method.
            return;
        }

        this.editInfo = editInfo;

        this.save();
    }

    public MDPhotoEditHelper.MDImageMeta getEditInfo() {
        return this.editInfo;
    }

    public void load(JSONObject photoObj) {
        // A missing slot or photo_id key gives an empty string.
        slotName = photoObj.optString("slot");

        itemId = photoObj.optString("photo_id");

        // Without an "edit" object, the edit information is left as it was.
        JSONObject editObj = photoObj.optJSONObject("edit");
        if (editObj != null) {
            editInfo = new MDPhotoEditHelper.MDImageMeta();
            // The filter starts as none, so an edit object without "grayed" loads as unfiltered.
            editInfo.filter = MDPhotoEditHelper.MDImageMeta.FILTER_NONE;
            if (editObj.has("grayed")) {

                try {
                    boolean isGray = editObj.getBoolean("grayed");
                    if (isGray) {
                        editInfo.filter = MDPhotoEditHelper.MDImageMeta.FILTER_GRAY;
                    } else {
                        editInfo.filter = MDPhotoEditHelper.MDImageMeta.FILTER_NONE;
                    }

                } catch (JSONException e) {
                    // getBoolean throws when "grayed" is not a boolean, for example when it is an
                    // array, and the array form is read instead.
                    this.loadFilterEffectFromiOS(editObj);
                }
            }

            // Missing values default to unflipped, zero offsets, zero rotation and a zoom of 1.
            editInfo.flipped = editObj.optBoolean("flipped");
            editInfo.relativeOffsetX = (float) editObj.optDouble("relativeOffsetX", 0);
            editInfo.relativeOffsetY = (float) editObj.optDouble("relativeOffsetY", 0);
            editInfo.rotate = (float) editObj.optDouble("rotate", 0);
            editInfo.relativeZoom = (float) editObj.optDouble("relativeZoom", 1);
        }
    }

    protected void loadFilterEffectFromiOS(JSONObject editObj) {
        try {
            JSONArray grayedArray = editObj.optJSONArray("grayed");

            if (grayedArray != null) {
                // Uses the first entry that is a JSON object: a name of "gray" sets the gray
                // filter, and any other name sets none. If "grayed" is not an array or holds no
                // object, the filter stays none. Errors are ignored.
                for (int j = 0; j < grayedArray.length(); j++) {
                    JSONObject filterObj = grayedArray.optJSONObject(j);
                    if (filterObj != null) {


                        String filterName = filterObj.optString("name", "");
                        if (filterName.equals("gray")) {
                            editInfo.filter = MDPhotoEditHelper.MDImageMeta.FILTER_GRAY;
                        } else {
                            editInfo.filter = MDPhotoEditHelper.MDImageMeta.FILTER_NONE;
                        }

                        // Only the first filter is used
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Exports JSON object.
     */
    public JSONObject exportJSONObject() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("slot", slotName);
            obj.put("photo_id", itemId);
            // The "edit" key is written only when edit information exists, so a photo without it
            // loads back with none.
            if (editInfo != null) {
                JSONObject editObj = new JSONObject();
                editObj.put("relativeOffsetX", editInfo.relativeOffsetX);
                editObj.put("relativeOffsetY", editInfo.relativeOffsetY);
                editObj.put("rotate", editInfo.rotate);
                editObj.put("relativeZoom", editInfo.relativeZoom);
                editObj.put("flipped", editInfo.flipped);
                // The filter is written as a boolean, so only the gray and none filters survive an
                // export.
                editObj.put("grayed", editInfo.filter == MDPhotoEditHelper.MDImageMeta.FILTER_GRAY);
                obj.put("edit", editObj);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }



    /**
     * Does nothing here. It is called after the item id or edit information changes, and it is
     * protected so a subclass can override it.
     */
    protected void save() {
    }
}

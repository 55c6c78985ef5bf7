/*
 * A caption whose whole state lives in one JSONObject: each getter and setter reads or writes a
 * single key, and parcelling writes the object as one JSON string. The JSON constructor strips the
 * ¤ line-break markers and any leading newlines before use. Alignment maps the stored "align"
 * string to Android gravity flags.
 */
package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;

import org.json.JSONException;
import org.json.JSONObject;

public class MDBaseCaption implements Parcelable {
    /**
     * Only the JSON and parcel constructors set this. The accessors dereference it, so an instance
     * made with the no-arg constructor needs data before any getter or setter is called.
     */
    protected JSONObject data = null;
    private boolean isModified = false;

    /**
     * Reads back the string that writeToParcel wrote. A null string or invalid JSON leaves data
     * null.
     */
    protected MDBaseCaption(Parcel in) {
        String jsonString = in.readString();
        if (jsonString != null) {
            try {
                data = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public MDBaseCaption() {

    }


    public MDBaseCaption(JSONObject captionData) {
        // Removes the ¤ markers that addMarkersAtLineBreaks inserts. This is done on the whole
        // serialized object, so every field loses them, not just the text.
        String unmarkedData = captionData.toString().replaceAll("\\u00A4", "");

        try {
            data = new JSONObject(unmarkedData);
            // strip leading line breaks from the caption text
            String str = getContent();

            // Removes one leading newline per pass, so "\n\nHi" becomes "Hi". Newlines inside the
            // text are kept.
            while(!TextUtils.isEmpty(str) && str.startsWith("\n")){
                str = str.replaceFirst("\n", "");
            }

            setContent(str);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-parsing the serialized form gives a copy, so callers can change the result without
     * touching this caption. If re-parsing fails, the live object is returned instead.
     */
    public JSONObject exportJSONObject() {
        JSONObject exportObj = data;
        try {
            exportObj = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exportObj;
    }

    public boolean isEdit() {
        return data.optBoolean("isEdit", false);
    }

    public void setEdit(boolean edit) throws JSONException {
            data.put("isEdit", edit);
    }

    public String getSlotName() {
        return data.optString("slot");
    }

    public void setSlotName(String slotName) throws JSONException {
            data.put("slot", slotName);
    }

    public String getContent() {
        return data.optString("str");
    }

    public void setContent(String str) throws JSONException {
            data.put("str", str);
    }

    public String getColor() {
        return data.optString("color");
    }

    public void setColor(String color) throws JSONException {
            data.put("color", color);
    }

    public void setFontName(String fontName) throws JSONException {
            data.put("font", fontName);
    }

    public String getFontName() {
        return data.optString("font");
    }

    public void setFaceUrl(String face_url) throws JSONException {
            data.put("face_url", face_url);
    }

    public String getFaceUrl() {
        return data.optString("face_url");
    }

    public void setIsLocalEdited(boolean is_local_edited) throws JSONException {
            data.put("is_local_edited", is_local_edited);
    }

    public boolean isLocalEdited() {
        return data.optBoolean("is_local_edited");
    }

    public boolean isReCalculated() {
        return data.optBoolean("is_text_slot_recalculated", false);
    }

    public void setIsReCalculated(boolean isReCalculated) throws JSONException {
            data.put("is_text_slot_recalculated", isReCalculated);
    }

    /**
     * Unlike the other flags, this one counts as true while the key is absent.
     */
    public boolean isInitial() {
        return data.optBoolean("is_text_slot_initial", true);
    }

    public void setIsInitial(boolean isInitial) throws JSONException {
            data.put("is_text_slot_initial", isInitial);
    }

    /**
     * Returns the raw stored string. getAlign parses it and gives null for an unknown or missing
     * value.
     */
    public String getAlignValue() {
        return data.optString("align");
    }

    public Alignment getAlign() {
        return Alignment.fromString(data.optString("align"));
    }

    /**
     * A null alignment deletes the key, so getAlign then returns null.
     */
    public void setAlign(Alignment align) throws JSONException {
        if (align != null) {
            data.put("align", align.getValue());
        } else {
            data.remove("align");
        }
    }

    public void setAlignValue(String alignValue) throws JSONException {
        data.put("align", alignValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data is written as a null string, which the parcel constructor turns back into a
        // null data.
        dest.writeString(data != null ? data.toString() : null);
    }

    public static final Creator<MDBaseCaption> CREATOR = new Creator<MDBaseCaption>() {
        @Override
        public MDBaseCaption createFromParcel(Parcel in) {
            return new MDBaseCaption(in);
        }

        @Override
        public MDBaseCaption[] newArray(int size) {
            return new MDBaseCaption[size];
        }
    };

    public enum Alignment {
        LEFT("left"),
        CENTER("center"),
        RIGHT("right");

        private String value;

        Alignment(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Matching ignores case, so "Right" gives RIGHT. Null or unknown text gives null.
         */
        public static Alignment fromString(String text) {
            if (text != null) {
                for (Alignment align : Alignment.values()) {
                    if (text.equalsIgnoreCase(align.value)) {
                        return align;
                    }
                }
            }
            return null;
        }

        /**
         * align must not be null, because a switch on null throws NullPointerException. Every
         * result also has CENTER_VERTICAL set: for example, RIGHT gives RIGHT | CENTER_VERTICAL
         * and LEFT gives LEFT | CENTER_VERTICAL.
         */
        public static int getGravity(Alignment align) {
            int gravity = Gravity.LEFT;
            switch (align) {
                case LEFT:
                    break;
                case CENTER:
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case RIGHT:
                    gravity = Gravity.RIGHT;
                    break;
                default:
                    gravity = Gravity.CENTER;
                    break;
            }
            return gravity | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Short size codes: SMALL is "s", MEDIUM is "m", BIG is "l".
     */
    public enum CaptionSize {
        SMALL("s"),
        MEDIUM("m"),
        BIG("l");

        private String value;

        CaptionSize(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

}

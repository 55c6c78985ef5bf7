/*
 * Holds one caption of a dynamic product item, built from stored JSON, from a parcel, or from the
 * first caption slot of the item's current layout. Its state lives in the inherited data JSON
 * object. writeToParcel writes only that object as a string, and the parcel constructor passes the
 * parcel to the superclass. The parent item is not carried in the parcel, so copy sets it again
 * and then gives the copy its own data object.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDMultiBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.font.CaptionFont;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.LayoutConfig;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCaption extends MDMultiBaseCaption implements Parcelable {
    /**
     * The owning item. DynamicItem sets it whenever it adds or loads a caption, but it is not
     * parcelled.
     */
    protected DynamicItem parent;


    public DynamicCaption() {


    }

    /**
     * get default caption from layout config
     *
     * @param cartItem
     */
    public DynamicCaption(DynamicItem cartItem) {
        // The caption starts from an empty object, so when the layout or its slots cannot be found
        // the caption stays empty.
        data = new JSONObject();

        try {
            String templateId = cartItem.getTemplateId();
            String layoutId = cartItem.getLayoutId();


            // The layout is looked up from the item's template and layout ids, so the item must
            // have both set before it builds this caption.
            LayoutConfig currentLayout = DynamicManager.getInstance().getLayout(templateId, layoutId);
            if (currentLayout != null) {

                ArrayList<CaptionSlot> slotList = currentLayout.getCaptionSlots();
                if (slotList != null && slotList.size() > 0) {


                    // Only the first slot is used. For example, slots [title, subtitle] give a
                    // caption set up from title.
                    CaptionSlot defaultSlot = slotList.get(0);
                    setAlign(MDBaseCaption.Alignment.fromString(defaultSlot.align));

                    List<CaptionFont> fontList = DynamicManager.getInstance().getFonts();
                    if (fontList != null && fontList.size() > 0) {
                        // Falls back to the first font in the list when no font name matches the
                        // slot's face, compared ignoring case.
                        CaptionFont defaultFont = fontList.get(0);
                        // For example, with fonts [A, B] a slot face "b" picks B, while a face "C"
                        // falls back to A.
                        for (CaptionFont f : fontList) {
                            if ((f.getFont_name() != null) && (f.getFont_name()).equalsIgnoreCase(defaultSlot.face)) {
                                defaultFont = f;
                                break;
                            }
                        }


                        setFontName(defaultFont.getFont_name());
                        setFaceUrl(defaultFont.getFace_url_s());


                    } else {
                        // Without a font list, the slot's own face name and face URL are used
                        // instead.
                        setFontName(defaultSlot.face);
                        setFaceUrl(defaultSlot.faceUrl);

                    }

                    setSlotGeometry(defaultSlot);
                    setIsInitial(true);
                }
            }

        } catch (JSONException e) {
            // A setter failure is only logged, so the caption may keep some fields set and others
            // not, and the constructor does not throw.
            e.printStackTrace();
        }

    }


    /**
     * Takes the slot's name, line height, place and size, as a new caption of that slot has them.
     */
    public void setSlotGeometry(CaptionSlot slot) throws JSONException {
        setSlotName(slot.name);
        setSlotLineHeight(slot.lineHeight);
        setX(slot.x);
        setY(slot.y);
        setW(slot.width);
        setH(slot.height);
        // The default height starts equal to the slot height, while the current height can change
        // later.
        setDefaultH(slot.height);
        setTopSpace(slot.topSpacing);
    }

    public DynamicCaption(JSONObject data) {
        super(data);
    }


    // Parcelable
    protected DynamicCaption(Parcel in) {
        super(in);
    }

    public static final Creator<DynamicCaption> CREATOR = new Creator<DynamicCaption>() {
        @Override
        public DynamicCaption createFromParcel(Parcel in) {
            return new DynamicCaption(in);
        }

        @Override
        public DynamicCaption[] newArray(int size) {
            return new DynamicCaption[size];
        }
    };

    public void setParent(DynamicItem parent) {
        this.parent = parent;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent is not written, so a caption read back from a parcel has no parent until
        // setParent is called.
        out.writeString(data == null ? null : data.toString());
    }

    public DynamicCaption copy() {
        DynamicCaption caption = ScreenUtils.copy(this, CREATOR);

        // The copy points to the same parent item as this caption, not to a copy of it.
        caption.setParent(this.parent);

        try {
            // Rebuilding data from its string gives the copy a separate JSON object, so later
            // edits to one caption do not change the other.
            caption.data = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return caption;
    }

}

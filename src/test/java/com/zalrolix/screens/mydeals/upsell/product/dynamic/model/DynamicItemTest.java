/*
 * Tests the template item model against the shipped config. It covers the defaults a new item
 * takes from its template, and JSON and parcel round trips of an item built by editedItem. It also
 * covers the SKU mapping used while adding another item. editedItem is package-visible, so
 * DynamicItemManagerTest builds its saved item the same way.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.mydeals.MDPhotoEditHelper;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplateManagerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicItemTest {
    /**
     * The shipped config JSON, also the source of the product info in the add-another test.
     */
    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        config = DynamicTemplateManagerTest.loadShippedConfig();
    }

    @After
    public void tearDown() {
        // The add-another flag lives on the manager singleton, which this class never resets, so
        // it is cleared after each test.
        DynamicItemManager.getInstance().setAddAnother(false);
    }

    /**
     * An item of the "classic" template with a photo in its slot, an edited caption and a quantity.
     */
    static DynamicItem editedItem() throws Exception {
        DynamicItem item = new DynamicItem("classic", "PHOTOBOOK_8X8");
        Photo photo = new Photo();
        photo.id = "7";
        photo.uri = "file:///sdcard/DCIM/beach.jpg";
        photo.size = "204800";
        photo.width = 1200;
        photo.height = 900;
        photo.source = Source.Local;
        // The cart item wraps the photo, and the dynamic photo refers to it only by item id, so
        // both must be added to the item.
        MDCart.MDCartItem cartItem = new MDCart.MDCartItem(photo);
        item.addCartItem(cartItem);
        DynamicPhoto dynamicPhoto = new DynamicPhoto();
        dynamicPhoto.setSlotName("photo");
        dynamicPhoto.setItemID(cartItem.getItemID());
        MDPhotoEditHelper.MDImageMeta meta = new MDPhotoEditHelper.MDImageMeta();
        // A zoom other than 1 and a gray filter make the edit info visible in the export.
        meta.relativeZoom = 1.5f;
        meta.filter = MDPhotoEditHelper.MDImageMeta.FILTER_GRAY;
        dynamicPhoto.setEditInfo(meta);
        item.addPhoto(dynamicPhoto);
        item.getDefaultCaption().setContent("Summer 2024");
        item.setQuantity(3);
        item.setColor("#333333");
        return item;
    }

    @Test
    public void newItemTakesTheTemplateDefaults() {
        DynamicItem item = new DynamicItem("classic", "PHOTOBOOK_8X8");
        assertEquals("photo_top", item.getLayoutId());
        assertEquals("warm", item.getBackgroundId());
        DynamicCaption caption = item.getDefaultCaption();
        assertEquals("caption", caption.getSlotName());
        assertEquals("DejaVuSerif", caption.getFontName());
        assertEquals(0.74f, caption.getY(), 0.0001f);
        assertEquals(0.1f, caption.getTopSpace(), 0.0001f);
    }

    @Test
    public void jsonAndParcelRoundTripsKeepTheItem() throws Exception {
        DynamicItem item = editedItem();
        String json = item.exportJSONObject().toString();

        DynamicItem loaded = new DynamicItem();
        // Export, loading into a blank item and exporting again must give the same string. The
        // photo's edit info and the cart item's image width come back too.
        loaded.load(new JSONObject(json));
        assertEquals(json, loaded.exportJSONObject().toString());
        assertEquals(1.5f, loaded.getPhoto("photo").getEditInfo().relativeZoom, 0f);
        assertEquals(1200, loaded.getCartItems().get(0).getImageWidth());

        // Cart items are not parcelled; everything else is.
        DynamicItem parcelled = ScreenUtils.copy(item, DynamicItem.CREATOR);
        JSONObject expected = new JSONObject(json);
        expected.put("cartitems", new org.json.JSONArray());
        assertEquals(expected.toString(), parcelled.exportJSONObject().toString());
        assertEquals(3, parcelled.getQuantity("PHOTOBOOK_8X8"));
        assertEquals("Summer 2024", parcelled.getDefaultCaption().getContent());

        // an item saved without a caption shows its slot's default text
        DynamicItem bare = new DynamicItem();
        // An empty texts array leaves caption 0 reporting its default text.
        bare.load(new JSONObject("{\"template\":\"classic\",\"layout_id\":\"photo_top\",\"texts\":[]}"));
        assertTrue(bare.isDefaultCaption(0));
    }

    @Test
    public void addAnotherFlowOrdersUnderTheAddAnotherSku() {
        // Product info for PHOTOBOOK from the config gives the item SKU info to look up.
        MDUpsellManager.getInstance().setProductInfo(new ProductInfo(config.optJSONObject("product_info").optJSONObject("PHOTOBOOK")));
        DynamicItem item = new DynamicItem("classic", "");
        item.setSkuKey("PHOTOBOOK_8X8");
        assertEquals("PHOTOBOOK_8X8", item.getSkuKey());

        DynamicItemManager.getInstance().setAddAnother(true);
        assertTrue(item.getSkuInfo() != null);
        // While adding another item, a known SKU is stored as its _MORE variant; an unknown one is
        // kept as given.
        item.setSkuKey("PHOTOBOOK_8X8");
        assertEquals("PHOTOBOOK_8X8_MORE", item.getSkuKey());
        item.setSkuKey("UNKNOWN");
        assertEquals("UNKNOWN", item.getSkuKey());
    }
}

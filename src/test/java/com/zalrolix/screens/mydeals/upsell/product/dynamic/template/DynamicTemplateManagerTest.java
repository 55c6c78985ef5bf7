/*
 * Checks how the shipped upsell config is parsed into templates, layouts, slots, fonts, colours,
 * overlays, UI cells and product info, and how the parsers fall back when keys are missing or
 * values have the wrong type. loadShippedConfig reads the asset into JSON, feeds it to the
 * template manager singleton and selects the PHOTOBOOK PCU. setUp runs it before every test, and
 * other test classes call it to reach the same state. Because the managers are singletons, each
 * test sees whatever the last parse left, and the final test relies on that.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.mask.model.CaptionSlot;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DynamicTemplateManagerTest {

    /**
     * Parses the config shipped in the assets and selects its PCU, as the upsell activity does.
     */
    public static JSONObject loadShippedConfig() throws Exception {
        try (InputStream in = AppConfig.getApplication().getAssets().open("upsell/dynamic_config.json")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset would make next() throw NoSuchElementException.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            DynamicTemplateManager.getInstance().parseJSON(json);
            DynamicManager.getInstance().setDynamicPCU("PHOTOBOOK");
            return json;
        }
    }

    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        config = loadShippedConfig();
    }

    @Test
    public void shippedConfigAnswersTheScreens() {
        DynamicManager manager = DynamicManager.getInstance();
        assertEquals("book", manager.getDynamicPCU().singularName);
        assertFalse(manager.isFreeProduct());

        // Lookups by an unknown template or layout id return null rather than throwing, which the
        // none asserts rely on.
        DynamicTemplate classic = manager.getTemplate("classic");
        assertEquals(2, classic.getLayouts().size());
        assertNull(manager.getTemplate("none"));
        LayoutConfig layout = manager.getLayout("classic", "photo_left");
        // assertSame shows getLayout returns the very instance stored in the template's list, at
        // its position in the config.
        assertSame(classic.getLayouts().get(1), layout);
        assertNull(manager.getLayout("classic", "none"));

        PhotoSlot photoSlot = layout.getPhotoSlot("PHOTO");
        assertEquals(0.52f, photoSlot.width, 0.0001f);
        CaptionSlot captionSlot = layout.getDefaultCaptionSlot();
        assertEquals("caption", captionSlot.name);
        assertEquals("Our Story", captionSlot.defaultText);
        // A maxCount of 40 is the limit the caption editor enforces in DynamicTextFragmentTest.
        assertEquals(40, captionSlot.maxCount);
        assertTrue(captionSlot.isMultiLine());
        assertEquals(0.6f, captionSlot.style.x, 0.0001f);
        assertEquals(2, layout.getBackgrounds().size());
        assertEquals("warm", layout.getDefaultBackground().id);

        assertEquals(2, manager.getFonts().size());
        assertEquals("DejaVuSerif", manager.getFonts().get(0).getFont_name());
        // The font lookup returns the list's own object, and an unknown name gives null.
        assertSame(manager.getFonts().get(1), manager.getFont("dejavusansmono"));
        assertNull(manager.getFont("Arial"));
        // getColors holds colour ints, so the first entry is compared with the parsed value of the
        // hex string.
        assertEquals(Color.parseColor("#333333"), manager.getColors()[0]);

        OverlayConfig overlay = manager.getOverlay(layout.getOverlay());
        assertEquals("assets://upsell/overlay_frame.png", overlay.url);
        // The overlay's edges are in its own pixels; the 80 px between left and right match the
        // 10..90 product bounds used by PCUViewTest. A size lookup of 100x100 finds the same
        // overlay, and 800x800 finds none.
        assertEquals(80f, overlay.right - overlay.left, 0.0001f);
        assertSame(overlay, manager.getOverlay(100, 100));
        assertNull(manager.getOverlay(800, 800));

        DynamicUiConfig designer = manager.getUiCell("designer");
        assertTrue(designer.banner.visible && designer.ctaButton.visible && designer.noThanks.visible);
        assertTrue(designer.elements.get("qty_picker").visible);

        // ProductInfo is built straight from the raw product_info section and does not go through
        // the managers.
        ProductInfo productInfo = new ProductInfo(config.optJSONObject("product_info").optJSONObject("PHOTOBOOK"));
        assertEquals(2, productInfo.getSkus().size());
        assertEquals("PHOTOBOOK_8X8_MORE", productInfo.getSkus().get(0).getAddAnotherPo());
        assertEquals("banner/photobook_designer", productInfo.getBannerUrl());
    }

    @Test
    public void captionSlotDefaultsWhenKeysAreMissing() throws Exception {
        // Without a max-count key the slot gets -1, a default text key that resolves to nothing is
        // kept verbatim as the text, and max_line 1 makes the slot single-line.
        LayoutConfig layout = new LayoutConfig(new JSONObject(
                "{\"text_slot\":[{\"name\":\"c\",\"default_text_key\":\"No such string\",\"max_line\":1}]}"));
        CaptionSlot slot = layout.getDefaultCaptionSlot();
        assertEquals(-1, slot.maxCount);
        assertEquals("No such string", slot.defaultText);
        assertFalse(slot.isMultiLine());
        // Photo slots and caption slots are looked up separately, so a caption's name finds no
        // photo slot.
        assertNull(layout.getPhotoSlot("c"));
    }

    @Test
    public void uiValuesThatAreNotObjectsGiveHiddenStyles() throws Exception {
        // banner is a bare boolean, not an object, so it gives a hidden style both in the banner
        // field and in the elements map; qty_picker is an object with show true and is visible.
        DynamicUiConfig ui = new DynamicUiConfig(new JSONObject("{\"banner\":true,\"qty_picker\":{\"show\":true}}"));
        assertFalse(ui.banner.visible);
        assertFalse(ui.elements.get("banner").visible);
        assertTrue(ui.elements.get("qty_picker").visible);
    }

    @Test
    public void configWithoutPcusKeepsThePreviousOne() throws Exception {
        // The empty config names no PCU, so the templates parsed in setUp stay selected and
        // classic still has its two layouts.
        DynamicTemplateManager.getInstance().parseJSON(new JSONObject("{\"templates\":{},\"dynamic_pcu\":{}}"));
        assertEquals(2, DynamicManager.getInstance().getTemplate("classic").getLayouts().size());
    }
}

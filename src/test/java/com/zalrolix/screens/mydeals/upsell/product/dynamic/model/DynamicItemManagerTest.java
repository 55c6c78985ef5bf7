/*
 * Tests the item manager's cache and its file persistence. restart clears the manager and cart
 * singletons to act like a new process, so anything found afterwards must have come back from the
 * saved file. setUp loads the shipped template config and sets the 8x8 SKU that new items take.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplateManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DynamicItemManagerTest {

    @Before
    public void setUp() throws Exception {
        DynamicTemplateManagerTest.loadShippedConfig();
        DynamicManager.getInstance().setSkuKey("PHOTOBOOK_8X8");
    }

    /**
     * A new manager and an empty cart, as in a new process.
     */
    private static DynamicItemManager restart() throws Exception {
        // Both singletons are cleared by nulling their private static instance field.
        for (Class<?> type : new Class<?>[]{DynamicItemManager.class, MDCart.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return DynamicItemManager.getInstance();
    }

    @Test
    public void savedItemIsFoundAgainAfterRestart() throws Exception {
        DynamicItemManager manager = restart();
        DynamicItem item = manager.getDynamicItemByTemplateId("classic");
        // Repeated lookups return the cached object, not a new item.
        assertSame(item, manager.getDynamicItemByTemplateId("classic"));
        assertEquals("PHOTOBOOK_8X8", item.getSkuKey());
        DynamicItem edited = DynamicItemTest.editedItem();
        // Copies the edited test item's JSON in, then changes the layout so the saved file differs
        // from the template defaults.
        item.load(edited.exportJSONObject());
        item.setLayoutId("photo_left");
        manager.saveDynamicItemToFile("classic");

        DynamicItem reloaded = restart().getDynamicItemByTemplateId("classic");
        // The reloaded item exports exactly the same JSON string.
        assertEquals(item.exportJSONObject().toString(), reloaded.exportJSONObject().toString());
        assertEquals("photo_left", reloaded.getLayoutId());
        // The photo's cart item is back in the cart for the preview to find.
        assertNotNull(MDCart.getInstance().getItemByItemID(reloaded.getPhoto("photo").getItemID()));
    }

    @Test
    public void resetItemMapStartsTheNextItemFresh() throws Exception {
        DynamicItemManager manager = restart();
        DynamicItem item = manager.getDynamicItemByTemplateId("classic");
        item.setLayoutId("photo_left");
        manager.addToOrders(item);
        // Adding the same item twice leaves a single order entry.
        manager.addToOrders(item);
        assertEquals(1, manager.getAddedOrderItems().size());
        manager.saveDynamicItemToFile("classic");

        // After the reset the next lookup is a new item with the template's default layout. A
        // restart no longer restores the saved photo_left either.
        manager.resetItemMap(DynamicManager.getInstance().getConfigPCUKey());
        DynamicItem next = manager.getDynamicItemByTemplateId("classic");
        assertNotSame(item, next);
        assertEquals("photo_top", next.getLayoutId());
        assertEquals("photo_top", restart().getDynamicItemByTemplateId("classic").getLayoutId());
    }
}

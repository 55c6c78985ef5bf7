/*
 * Checks that the shared Gson instance turns a value of the wrong type into null or the field's
 * default, rather than failing the whole object.
 */
package com.alnoro.wrenda.commonlibrary.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GsonUtilsTest {
    static class Item {
        Integer count;
        List<Integer> sizes;
        boolean on;
        String name;
    }

    @Test
    public void aValueThatFailsToParseReadsAsNullAndTheRestStillParses() {
        Item item = GsonUtils.getGsonInstance().fromJson(
                "{\"count\":\"many\",\"sizes\":[1,\"x\",3],\"on\":{\"a\":1},\"name\":\"mug\"}", Item.class);
        assertNull(item.count);
        assertEquals(Arrays.asList(1, null, 3), item.sizes);
        // An object where a boolean was expected leaves the primitive at false.
        assertFalse(item.on);
        assertEquals("mug", item.name);
    }
}

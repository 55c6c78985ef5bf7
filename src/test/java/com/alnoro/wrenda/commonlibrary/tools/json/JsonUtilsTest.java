/*
 * Checks which JSON values optBoolean reads as true, and that a missing key or a null object
 * yields the caller's default.
 */
package com.alnoro.wrenda.commonlibrary.tools.json;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {
    @Test
    public void readsTrueOneAndTheirStringsAsTrueAndAnAbsentKeyAsTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"b\":true,\"n\":1,\"s\":\"TRUE\",\"f\":false,\"z\":0,\"two\":2}");
        assertTrue(JsonUtils.optBoolean(json, "b", false));
        assertTrue(JsonUtils.optBoolean(json, "n", false));
        assertTrue(JsonUtils.optBoolean(json, "s", false));
        assertFalse(JsonUtils.optBoolean(json, "f", true));
        assertFalse(JsonUtils.optBoolean(json, "z", true));
        // 2 is neither true nor 1, so it reads as false rather than falling back to the default.
        assertFalse(JsonUtils.optBoolean(json, "two", true));
        assertTrue(JsonUtils.optBoolean(json, "absent", true));
        assertTrue(JsonUtils.optBoolean(null, "b", true));
    }
}

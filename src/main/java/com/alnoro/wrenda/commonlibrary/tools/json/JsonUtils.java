package com.alnoro.wrenda.commonlibrary.tools.json;

import org.json.JSONObject;

public class JsonUtils {
  /**
   * Avoid the case that json with {false, true, 0, 1}
   * 
   * @param json the object to read from
   * @param name the key to look up
   * @param defaultValue returned when the object is null or has no such key
   * @return true if the value is "1" or "true" (ignoring case), else false
   */
  public static boolean optBoolean(JSONObject json, String name, boolean defaultValue) {
    // A missing key or null object gives defaultValue, but a present key with any other value
    // gives false.
    if (json != null && json.has(name)) {
      // Boolean true reads as "true" and number 1 as "1"; values such as 2 or "yes" give false.
      return "1".equals(json.optString(name)) || "true".equalsIgnoreCase(json.optString(name));
    }
    return defaultValue;
  }
}

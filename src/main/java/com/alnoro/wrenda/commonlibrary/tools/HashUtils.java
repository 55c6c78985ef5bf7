/*
 * Turns a string into a decimal MD5 digest that can be used as a key.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
  /**
   * The MD5 of the string as a positive decimal number.
   */
  public static String getStringHash(String s) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
      // Signum 1 reads the 16 bytes as unsigned, so the result is never negative, has no leading
      // zeros and is at most 39 digits long.
      return new BigInteger(1, digest).toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

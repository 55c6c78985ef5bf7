/*
 * Rounds a float to the nearest int, with halves going away from zero, so 2.5f becomes 3 and -2.5f
 * becomes -3.
 */
package com.alnoro.wrenda.commonlibrary.tools.math;

import java.math.BigDecimal;

public class MathUtils {
  public static int mathRound2Int(float f) {
    int lastInt = 0;
    try {
      lastInt = new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Stays 0 if the conversion throws, for example for NaN or infinity.
    return lastInt;
  }
}

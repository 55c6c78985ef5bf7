/*
 * Answers country checks from one upper-case two-letter code. Each isXX method recomputes the code
 * through country() on every call and compares it with a fixed code, so a change of the device
 * locale takes effect at once.
 */
package com.alnoro.wrenda.commonlibrary.country;

import android.app.Application;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.zalrolix.common.R;

import java.util.Locale;

public class CountryUtils {
  /**
   * The country setting when the app names one, else the country of the device's locale.
   */
  private static String country() {
    Application app = AppConfig.getApplication();
    String country = app == null ? null : app.getString(R.string.country);
    // An empty setting, or no application yet, falls back to the locale; getCountry() can itself
    // return "", and then none of the checks match.
    if (TextUtils.isEmpty(country)) {
      country = Locale.getDefault().getCountry();
    }
    // ROOT upper-casing makes "gb" match "GB" whatever the device language is.
    return country.toUpperCase(Locale.ROOT);
  }

  public static boolean isUK() {
    return "GB".equals(country());
  }

  public static boolean isDE() {
    return "DE".equals(country());
  }

  public static boolean isAT() {
    return "AT".equals(country());
  }

  public static boolean isFR() {
    return "FR".equals(country());
  }

  public static boolean isIT() {
    return "IT".equals(country());
  }

  public static boolean isCA() {
    return "CA".equals(country());
  }

  public static boolean isES() {
    return "ES".equals(country());
  }

  public static boolean isIE() {
    return "IE".equals(country());
  }

  public static boolean isNL() {
    return "NL".equals(country());
  }

  public static boolean isBE() {
    return "BE".equals(country());
  }

  public static boolean isPL() {
    return "PL".equals(country());
  }

  public static boolean isIN() {
    return "IN".equals(country());
  }
}

/*
 * Reports whether certain Android packages are installed by asking the PackageManager for each
 * one's package info and treating NameNotFoundException as "not installed". Four checks get their
 * package name from a matching getter, while isPTInstalled keeps its name inline. The FP name is
 * chosen from the country CountryUtils reports, so isFPInstalled checks a different package
 * depending on that country at call time.
 */
package com.alnoro.wrenda.commonlibrary.tools.apps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alnoro.wrenda.commonlibrary.country.CountryUtils;

public class AppInstallChecker {
  /**
   * Check if PT installed
   */
  public static boolean isPTInstalled(Context context) {
    String packageName = "com.zalrolix.fptiles.ww";
    try {
      // Flags of 0 request no extra details, because only whether the lookup succeeds matters
      // here.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      // Only NameNotFoundException is caught, so any other exception thrown by the package manager
      // reaches the caller.
      return false;
    }
  }

  /**
   * Check if FP installed
   */
  public static boolean isFPInstalled(Context context) {
    // The name is resolved on every call, so a country change between calls changes which package
    // is checked.
    String packageName = getFPPackageName();
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Check if FCUK installed
   */
  public static boolean isFCUKInstalled(Context context) {
    String packageName = getFCPackageName();
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Check if Gift installed
   */
  public static boolean isGiftInstalled(Context context) {
    String packageName = getGiftPackageName();
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Check if Ink installed
   */
  public static boolean isInkUSInstalled(Context context) {
    String packageName = getInkPackageName();
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * The country tests run top to bottom and the first true one decides: for Austria, isUK and isDE
   * are false, isAT is true, so the result is "com.zalrolix.fpde".
   */
  public static String getFPPackageName() {
    String packageName;
    if (CountryUtils.isUK()) {
      packageName = "com.zalrolix.fpuk";
    } else if (CountryUtils.isDE() || CountryUtils.isAT()) {
      packageName = "com.zalrolix.fpde";
    } else if (CountryUtils.isFR()) {
      packageName = "com.zalrolix.fpfr";
    } else if (CountryUtils.isIT()) {
      packageName = "com.zalrolix.fpit";
    } else if (CountryUtils.isCA()) {
      packageName = "com.zalrolix.fpca";
    } else if (CountryUtils.isES()) {
      packageName = "com.zalrolix.fpes";
    } else if (CountryUtils.isIE()) {
      packageName = "com.zalrolix.fpie";
    } else if (CountryUtils.isNL() || CountryUtils.isBE() || CountryUtils.isPL()) {
      // Three countries share this one package name.
      packageName = "com.zalrolix.fpnl";
    } else if (CountryUtils.isIN()) {
      packageName = "com.zalrolix.fpin";
    } else {
      // Used for every country not matched above, including when none of the country checks
      // returns true.
      packageName = "com.alnoro.freeprints";
    }
    return packageName;
  }

  public static String getFCPackageName() {
    return "com.zalrolix.fpcards.ww";
  }

  public static String getGiftPackageName() {
    return "com.zalrolix.fpgifts.ww";
  }

  public static String getInkPackageName() {
    return "com.sincerely.android.ink";
  }
}

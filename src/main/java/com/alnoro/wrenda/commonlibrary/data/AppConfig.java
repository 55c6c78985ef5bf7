/*
 * Keeps the process-wide Application and answers settings from it: the app kind, the session key
 * and the server URL. setApplication must run before getAppName or getServerUrl, which dereference
 * it.
 */
package com.alnoro.wrenda.commonlibrary.data;

import android.app.Application;

import com.alnoro.wrenda.commonlibrary.country.CountryUtils;
import com.zalrolix.UserSession;
import com.zalrolix.common.R;

public class AppConfig {
  public enum AppName {
    Postagram, FPCards, InkCards, PhotoTitles, PhotoBooks, FreePrints, EasyTitle
  }

  private static Application application;

  public static void setApplication(Application app) {
    application = app;
  }

  public static Application getApplication() {
    return application;
  }

  public static String getSessionKey() {
    return UserSession.getInstance().getAutoLoginHash();
  }

  public static AppName getAppName() {
    // The app_kind string must spell an AppName constant exactly, e.g. "FreePrints"; any other
    // text throws IllegalArgumentException.
    return AppName.valueOf(application.getString(R.string.app_kind));
  }

  public static boolean isPL() {
    return CountryUtils.isPL();
  }

  /**
   * The app's backend: the system property server.url when set, else the server_url setting.
   */
  public static String getServerUrl() {
    String url = System.getProperty("server.url");
    if (url == null || url.isEmpty()) {
      url = application.getString(R.string.server_url);
    }
    // A URL ending in "/api" becomes "/api/", since Retrofit needs a base URL that ends in a
    // slash.
    return url.endsWith("/") ? url : url + "/";
  }
}

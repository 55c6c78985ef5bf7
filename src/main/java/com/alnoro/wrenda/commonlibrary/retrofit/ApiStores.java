/*
 * Declares a GET whose whole target is passed on each call, with the body read as a JSONObject by
 * ApiClient's converter.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiStores {
  /**
   * An absolute URL, or a path relative to the server URL.
   */
  @GET
  Call<JSONObject> getJSONFromUrl(@Url String url);
}

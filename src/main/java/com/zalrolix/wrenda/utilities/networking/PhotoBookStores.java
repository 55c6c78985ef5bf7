/*
 * Retrofit service: each method maps to one endpoint and returns an unstarted Call that
 * ApiClient.request runs. The @FormUrlEncoded POSTs send their @Field values as a form body.
 */
package com.zalrolix.wrenda.utilities.networking;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The photo-book calls to the app's backend, relative to AppConfig.getServerUrl().
 */
public interface PhotoBookStores {
    @GET("photobook/welcome")
    Call<JSONObject> getWelcomePages();

    @GET("photobook/templates")
    Call<JSONObject> getTemplates();

    @GET("photobook/premade")
    Call<JSONObject> getPremadeBooks();

    @FormUrlEncoded
    @POST("photobook/premade/status")
    Call<JSONObject> updatePremadeStatus(@Field("book_id") String bookId, @Field("status") String status);

    @GET("photobook/prices")
    Call<JSONObject> getPrices();

    @GET("app/config")
    Call<JSONObject> getAppConfig();

    @FormUrlEncoded
    @POST("device/register")
    Call<JSONObject> registerDevice(@Field("install_id") String installId);

    @FormUrlEncoded
    @POST("tracking/crafty_click")
    Call<JSONObject> trackCraftyClick(@Field("screen") String screen, @Field("value") String value);
}

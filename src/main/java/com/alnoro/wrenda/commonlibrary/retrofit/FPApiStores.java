/*
 * Declares the form POST that records a choice: the type, the user's auto-login hash and the
 * choice go as three URL-encoded fields.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FPApiStores {
  @FormUrlEncoded
  @POST("tracking/pcu_choice")
  Call<JSONObject> trackingPCUChoice(@Field("pca_type") String pcaType,
      @Field("auto_login_hash") String autoLoginHash, @Field("choice_type") String choice);
}

/*
 * Posts the choice tracking form through the shared ApiClient. The nested Retrofit Service
 * declares the endpoint, and trackingFPAPCUChoice flattens the caller's parameters into string
 * form fields before sending.
 */
package com.alnoro.wrenda.commonlibrary.api;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ApiManager {
  interface Service {
    @FormUrlEncoded
    @POST("tracking/pca_choice")
    Call<JSONObject> trackingFPAPCUChoice(@FieldMap Map<String, String> fields);
  }

  private static final ApiManager instance = new ApiManager();

  public static ApiManager getInstance() {
    return instance;
  }

  /**
   * Sends params as form fields; a null value is sent as "".
   */
  public void trackingFPAPCUChoice(HashMap<String, Object> params, ApiCallback<JSONObject> callback) {
    HashMap<String, String> fields = new HashMap<>();
    for (Map.Entry<String, Object> param : params.entrySet()) {
      // Each value goes through String.valueOf, so an Integer 3 is sent as "3" and a Boolean true
      // as "true"; the keys are kept as given.
      fields.put(param.getKey(), param.getValue() == null ? "" : String.valueOf(param.getValue()));
    }
    ApiClient.request(ApiClient.getService(Service.class).trackingFPAPCUChoice(fields), callback);
  }
}

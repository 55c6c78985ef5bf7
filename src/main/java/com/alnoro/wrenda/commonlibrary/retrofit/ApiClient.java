/*
 * Builds and caches one Retrofit instance over a shared OkHttpClient. Every response body is read
 * as a JSONObject, and callbacks are posted to the main thread. getService creates a service
 * interface from that instance, rebuilding it first if the server URL has changed. request
 * enqueues a call and maps Retrofit's two outcomes onto ApiCallback, always ending with onFinish.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
  private static final OkHttpClient client = new OkHttpClient();
  private static Retrofit retrofit;

  /**
   * Every response body is read as a JSONObject.
   */
  private static final Converter.Factory jsonConverter = new Converter.Factory() {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
        Retrofit retrofit) {
      return body -> {
        try {
          // A body that is not a JSON object becomes an IOException, which Retrofit reports
          // through onFailure instead of onResponse.
          return new JSONObject(body.string());
        } catch (JSONException e) {
          throw new IOException(e);
        }
      };
    }
  };

  /**
   * Rebuilt when the server URL setting changes.
   */
  private static synchronized Retrofit retrofit() {
    String url = AppConfig.getServerUrl();
    // The rebuilt instance is used from the next getService call on; services created earlier keep
    // the old URL.
    if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
      retrofit = new Retrofit.Builder()
          .baseUrl(url)
          .client(client)
          .addConverterFactory(jsonConverter)
          .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
          .build();
    }
    return retrofit;
  }

  public static <S> S getService(Class<S> service) {
    return retrofit().create(service);
  }

  /**
   * Runs the call off the main thread and answers on it.
   */
  public static <T> void request(Call<T> call, final ApiCallback<T> callback) {
    call.enqueue(new Callback<T>() {
      @Override
      public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
          callback.onSuccess(response.body());
        } else {
          // A non-2xx response such as 404 Not Found gives "HTTP 404 Not Found", and the body is
          // not passed on.
          callback.onFailure("HTTP " + response.code() + " " + response.message());
        }
        callback.onFinish();
      }

      @Override
      public void onFailure(Call<T> call, Throwable t) {
        callback.onFailure(String.valueOf(t));
        callback.onFinish();
      }
    });
  }
}

/*
 * Hands out one Gson per thread, built with a factory that wraps each adapter it supplies. Reads
 * through those adapters turn a value that fails to parse into null instead of aborting the whole
 * parse.
 */
package com.alnoro.wrenda.commonlibrary.tools.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonUtils {
  /**
   * Each thread gets its own Gson, created the first time that thread calls getGsonInstance.
   */
  private static ThreadLocal<Gson> gsonThreadLocal = new ThreadLocal<Gson>() {
    @Override
    protected Gson initialValue() {
      return newGsonBuilder().create();
    }
  };

  private static ThreadLocal<GsonBuilder> gsonBuilderThreadLocal = new ThreadLocal<GsonBuilder>() {
    @Override
    protected GsonBuilder initialValue() {
      return newGsonBuilder();
    }
  };

  private static GsonBuilder newGsonBuilder() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    TolerantTypeAdapterFactory factory = new TolerantTypeAdapterFactory();
    gsonBuilder.registerTypeAdapterFactory(factory);
    return gsonBuilder;
  }

  public static Gson getGsonInstance() {
    return gsonThreadLocal.get();
  }

  /**
   * Wraps every adapter so that a value which fails to parse is skipped and read as null.
   */
  private static class TolerantTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // getDelegateAdapter returns the next adapter for this type while skipping this factory, so
      // the wrapper never ends up wrapping itself.
      final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

      return new TypeAdapter<T>() {
        @Override
        public void write(JsonWriter out, T value) throws IOException {
          // Writing is passed through unchanged, and only reading is made tolerant.
          delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
          try {
            return delegate.read(in);
          } catch (Exception e) {
            // Skipping moves the reader past the current value so the enclosing object or array
            // can go on parsing.
            in.skipValue();
            return null;
          }
        }
      };
    }
  }
}

/*
 * Receives the outcome of one ApiClient request: exactly one of onSuccess or onFailure, then
 * onFinish.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

public abstract class ApiCallback<T> {
  public abstract void onSuccess(T data);

  public abstract void onFailure(String msg);

  /**
   * Called after onSuccess or onFailure.
   */
  public abstract void onFinish();
}

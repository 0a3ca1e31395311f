/*
 * Turns Retrofit calls and Rx singles into this library's async types and maps their outcomes onto
 * Callback. HTTP errors and nonzero ResponseBean errors become onFailure, thrown errors become
 * fixed failure codes, and anything else becomes onSuccess. toAsyncTask connects a Retrofit
 * enqueue to dispatchResponse and dispatchError, while dispatch applies the same ResponseBean
 * check to data already in hand. Each dispatcher returns without doing anything when the callback
 * is null.
 */
package com.baidu;

import com.baidu.input.common.network.NetworkException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

@SuppressWarnings("PMD")
public class RxResultUtils {

  /**
   * Subscribes on the io scheduler and delivers via observeOnType(0).
   */
  public static <T> TaskChain<T> toTaskChain(Single<T> single) {
    return RxTaskChain.of(single.subscribeOn(Schedulers.io())).observeOnType((byte) 0);
  }

  /**
   * The Retrofit call is not enqueued here; that happens only when the returned AsyncCall's source
   * is enqueued.
   */
  public static <T> AsyncCall<T> toAsyncTask(final Call<T> call) {
    return AsyncTaskImpl.create(
        new AsyncSource<T>() {
          @Override
          public void enqueue(Callback<T> callback) {
            call.enqueue(new retrofit2.Callback<T>() {
              @Override
              public void onResponse(Call<T> call, Response<T> response) {
                dispatchResponse(callback, response);
              }

              @Override
              public void onFailure(Call<T> call, Throwable t) {
                dispatchError(callback, t);
              }
            });
          }
        });
  }


  public static <T> void dispatch(Callback<T> callback, T data) {
    if (null == callback) {
      return;
    }
    // A ResponseBean with error 0 counts as success, and any other error value is passed with msg
    // to onFailure. Data that is not a ResponseBean, including null, goes to onSuccess.
    if (data instanceof ResponseBean) {
      ResponseBean responseBean = (ResponseBean) data;
      if (responseBean.error == 0) {
        callback.onSuccess(data);
      } else {
        callback.onFailure(responseBean.error, responseBean.msg);
      }
    } else {
      callback.onSuccess(data);
    }
  }

  private static <T> void dispatchResponse(Callback<T> callback, Response<T> result) {
    if (null == callback) {
      return;
    }
    // 系统异常预处理
    if (!result.isSuccessful()) {
      // For a non-2xx status such as 404, the status code and message go to onFailure, and the
      // body is never inspected.
      callback.onFailure(result.code(), result.message());
      return;
    }
    // A 2xx response with no body gives null, which fails the instanceof check and reaches
    // onSuccess as null.
    T data = result.body();
    if (data instanceof ResponseBean) {
      ResponseBean responseBean = (ResponseBean) data;
      if (responseBean.error == 0) {
        callback.onSuccess(data);
      } else {
        callback.onFailure(responseBean.error, responseBean.msg);
      }
    } else {
      callback.onSuccess(data);
    }
  }

  public static <T> void dispatchError(Callback<T> callback, Throwable t) {
    if (null == callback) {
      return;
    }
    // The order matters: ConnectException extends SocketException, so its branch must come before
    // the SocketException branch. Any RuntimeException that reaches its branch stops there, before
    // the branches that follow it.
    if (t instanceof HttpException) {
      HttpException response = (HttpException) t;
      callback.onFailure(response.code(), response.message());
    } else if (t instanceof SocketTimeoutException) {
      callback
          .onFailure(40705,
              "socket timeout exception" + t.toString());
    } else if (t instanceof ConnectException) {
      callback.onFailure(40707,
          "connect exception" + t.toString());
    } else if (t instanceof RuntimeException) {
      callback.onFailure(40709,
          "system exception" + t.toString());
    } else if (t instanceof SocketException) {
      callback.onFailure(40706,
          "socket exception" + t.toString());
    } else if (t instanceof UnknownHostException) {
      callback.onFailure(40708,
          "unknown host exception" + t.toString());
    } else if (t instanceof NetworkException) {
      NetworkException exception = (NetworkException) t;
      callback.onFailure(exception.getErrorCode(), exception.getMessage());
    } else if (null != t) {
      callback.onFailure(40710,
          "unknown exception" + t.toString());
    } else {
      // Only a null throwable reaches this branch.
      callback.onFailure(40711,
          "uncatched exception");
    }
  }
}

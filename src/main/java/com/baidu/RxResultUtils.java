package com.baidu;

import com.baidu.input.common.network.NetworkException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

@SuppressWarnings("PMD")
public class RxResultUtils {

  /**
   * Subscribes through dvb.bty() and delivers via observeOnType(0).
   */
  public static <T> TaskChain<T> toTaskChain(dsv<T> single) {
    return RxTaskChain.of(single.b(dvb.bty())).observeOnType((byte) 0);
  }

  public static <T> AsyncTask2<T> toAsyncTask(final egh<T> call) {
    return AsyncTaskImpl.create(
        new AsyncSource<T>() {
          @Override
          public void enqueue(Callback<T> callback) {
            call.a(new egj<T>() {
              @Override
              public void a(egh<T> call, egr<T> response) {
                dispatchResponse(callback, response);
              }

              @Override
              public void a(egh<T> call, Throwable t) {
                dispatchError(callback, t);
              }
            });
          }
        });
  }


  /**
   * A null callback drops the result. A ResponseBean with nonzero error becomes onFailure even
   * though the call itself succeeded.
   */
  public static <T> void dispatch(Callback<T> callback, T data) {
    if (null == callback) {
      return;
    }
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

  private static <T> void dispatchResponse(Callback<T> callback, egr<T> result) {
    if (null == callback) {
      return;
    }
    // 系统异常预处理
    if (!result.bya()) {
      // Unsuccessful responses report the HTTP code and message; the body is not examined.
      callback.onFailure(result.bxZ(), result.message());
      return;
    }
    T data = result.bBi();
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
    // Order matters: retrofit2's HttpException is a RuntimeException and ConnectException is a
    // SocketException, so both must stay ahead of those broader branches.
    if (t instanceof HttpException) {
      HttpException response = (HttpException) t;
      callback.onFailure(response.bxZ(), response.message());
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
      callback.onFailure(40711,
          "uncatched exception");
    }
  }
}

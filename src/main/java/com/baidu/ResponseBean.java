/*
 * Gson model of a JSON response envelope holding an error code, a message, a payload and a
 * version.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ResponseBean<T> {

  /**
   * 错误码，默认为0
   */
  @SerializedName(value = "error", alternate = {"code", "ecode"})
  public int error;
  /**
   * The message may arrive under msg, emsg or message.
   */
  @SerializedName(value = "msg", alternate = {"emsg", "message"})
  public String msg;
  public T data;
  @SerializedName("version")
  public long version;

  /**
   * version is left out of this text.
   */
  @Override
  public String toString() {
    return "BaseBean{" +
        "error=" + error +
        ", msg='" + msg + '\'' +
        ", data=" + data +
        '}';
  }
}

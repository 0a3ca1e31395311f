package com.baidu;

/**
 * RxResultUtils treats error 0 as success; other values go to onFailure with msg.
 */
@SuppressWarnings("unused")
public class ResponseBean<T> {

  /**
   * 错误码，默认为0
   */
  @dra(value = "error", brN = {"code", "ecode"})
  public int error;
  @dra(value = "msg", brN = {"emsg", "message"})
  public String msg;
  public T data;
  @dra("version")
  public long version;

  /**
   * Prints as BaseBean and omits version.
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

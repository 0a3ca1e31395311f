/*
 * Gson-mapped JSON timestamp; stays Long.MIN_VALUE unless the field is present.
 */
package com.baidu;

public class TimeStampHolder {

  @com.google.gson.annotations.SerializedName("timestamp")
  private long timeStamp = Long.MIN_VALUE;

  public long getTimeStamp() {
    return timeStamp;
  }

}

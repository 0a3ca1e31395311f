package com.baidu;

/**
 * Called only when a total length is known; done may be reported more than once at the end.
 */
@SuppressWarnings("unused")
public interface ProgressListener {

  /**
   * 加载过程中回调
   * @param currentBytes 已经加载的字节
   * @param totalBytes 总的字节
   * @param done 是否加载完成
   */
  void onProgress(long currentBytes, long totalBytes, boolean done);
}

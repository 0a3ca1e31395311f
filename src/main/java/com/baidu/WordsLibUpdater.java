/*
 * Checks the server for a cz3 word library and downloads it when no valid local copy exists.
 * checkWordsLibUpdate requests the library info on a pool thread, and on success downloadWordsLib
 * decides whether a file is needed. startDownload then queues a resumable download.
 * onDownloadFinished stores the version in preferences and passes the file path to the input core.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.network.bean.WordsLibBean;

import java.io.File;

public class WordsLibUpdater {
  /**
   * This id comes from TaskRegistry.makeId and is passed to setup for every download this class
   * queues.
   */
  private static final int priority = TaskRegistry.makeId((byte) 11, 1);

  /**
   * Entry point for word library update check.
   */
  public static void checkWordsLibUpdate() {
    Callback logic = new Callback() {
      @Override
      public void onSuccess(Object result) {
        ResponseBean<WordsLibBean> bean = (ResponseBean<WordsLibBean>) result;
        // A null bean or null data is sent to onFailure, which does nothing, so the check ends
        // quietly.
        if (bean == null || bean.data == null) {
          onFailure(-1, "cz3 bean is null or bean.data is null" + bean);
        } else {
          downloadWordsLib(bean);
        }
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };
    CloudApi.getWordsLibrary().executeOn(ThreadPools.getPoolExecutor()).subscribe(logic);
  }

  // Internal method to download word library given response bean
  private static void downloadWordsLib(ResponseBean<WordsLibBean> response) {
    WordsLibBean lib = response.data;
    if (lib == null || TextUtils.isEmpty(lib.downloadUrl)) {
      return;
    }
    String dir = PathManager.getInstance().getPrivateFilesPath("words_lib/");
    File dirFile = new File(dir);
    if (!dirFile.exists()) {
      BaseFileUtils.createDirectory(dirFile);
    }
    // The file name joins version and md5. For example, version 7 and md5 "ab12" give "7_ab12", so
    // a new version or checksum gets a new file.
    File outFile = new File(dirFile, response.version + "_" + lib.md5);
    if (outFile.exists()) {
      // An existing file that fails verifyFile is downloaded again to the same path.
      if (BatchDownloadRequest.verifyFile(outFile, lib.md5)) {
        return; // File exists and is valid
      }
    }
    startDownload(lib, outFile, response.version);
  }

  // Start the actual download
  private static void startDownload(WordsLibBean lib, File outFile, long version) {
    String dest = outFile.getAbsolutePath();
    DownloadItem.StateListener listener = (request, state) -> onDownloadFinished(outFile, version, dest, request, state);
    BatchDownloadRequest.Entry item = new BatchDownloadRequest.Entry(lib.downloadUrl, dest, lib.md5, 0);
    item.resumable = true;
    BatchDownloadRequest req = new BatchDownloadRequest().withItem(item);
    req.setListener(listener);
    req.setup(priority, 4, InputCoreManager.getApplication());
    TaskRegistry.queueTask(req, 4);
  }

  // Handles download finished event
  private static void onDownloadFinished(File file, long version, String filePath, DownloadItem item, int state) {
    // Only state 3 goes on, and only when the item reports it has finished; anything else leaves
    // the stored version untouched.
    if (state != 3) {
      return;
    }
    if (!item.isFinished()) {
      return;
    }
    // The version is stored before the core refresh, so it stays recorded even if that refresh
    // throws.
    PrefsHolder.prefs.putLong("pref_key_cz3_words_lib_verison", version).apply();
    TaskRegistry.removeQueued(item.getKey());

    if (InputCoreManager.inputCore != null) {
      try {
        // Locks on the core object, so the refresh cannot run alongside other code synchronized on
        // it. Any Throwable from the refresh is swallowed.
        synchronized (InputCoreManager.inputCore) {
          InputCoreManager.inputCore.PlCzDownRefresh(filePath);
        }
      } catch (Throwable ignored) {
        // No op
      }
    }
  }
}

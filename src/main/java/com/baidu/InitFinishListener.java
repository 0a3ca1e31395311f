/*
 * Single callback run when initialization finishes, given the editor info and restart flag.
 */
package com.baidu;

import android.view.inputmethod.EditorInfo;

public interface InitFinishListener {
  void onInitFinish(EditorInfo info, boolean restarting);
}

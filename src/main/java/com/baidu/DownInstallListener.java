/*
 * Callback through which a font download-and-install runner reports state and progress.
 */
package com.baidu;

import com.baidu.input.acgfont.AcgFontDownInstallRunner;

public interface DownInstallListener {
    //监听下载解压状态
    void onProcessChanged(AcgFontDownInstallRunner.ErrorType errorType, int pos, String downloadedLength);
}

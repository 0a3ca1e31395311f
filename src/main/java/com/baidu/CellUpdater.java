/*
 * Reads a JSON object whose keys are cell names. For each entry it uses the auto_down stage and
 * the global AppContext.stateByteG to decide whether to fetch the file at its dlink into a private
 * cell_update cache folder. Each fetch runs as a DownloadTask, and the task's listener installs
 * the saved file through AppContext.inputCore once the task reports success.
 */
package com.baidu;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellUpdater {
    public static void downloadCellUpdates(JSONObject json) {
        final String savePath = PathManager.getInstance().getPrivateExternalCachePath("cell_update/");
        File file = new File(savePath);
        if (! file.exists()) {
            BaseFileUtils.mkdirs(file);
        }
        JSONArray names = json.names();
        // names() gives null for an object with no keys, so an empty update list ends here.
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length(); i++) {
            String cellName = names.optString(i, null);
            // Names that resolve outside the cache folder, for example ones containing '..'
            // segments, are skipped.
            if (cellName == null || !isWithinDir(file, savePath + cellName)) {
                continue;
            }
            JSONObject o = json.optJSONObject(cellName);
            if (o != null) {
                // A missing auto_down reads as 0 and falls to the default, so that entry is not
                // downloaded. Stage 1 always downloads, stage 2 only when stateByteG is 4, and
                // stage 3 only when it is neither 4 nor 0.
                int stage = o.optInt("auto_down");
                String url = o.optString("dlink");
                switch (stage) {
                case 1:
                    downloadFile(url, savePath + cellName);
                    break;
                case 2:
                    if (AppContext.stateByteG == 4) {
                        downloadFile(url, savePath + cellName);
                    }
                    break;
                case 3:
                    if (AppContext.stateByteG != 4 && AppContext.stateByteG != 0) {
                        downloadFile(url, savePath + cellName);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    private static boolean isWithinDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator keeps a sibling folder such as cell_update2 from passing a
            // prefix check against cell_update.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void downloadFile(String url, final String savePath) {
        final DownloadRequest.DownloadItem it = new DownloadRequest.DownloadItem(url, savePath, true);
        DownloadTask task = new DownloadTask(AppContext.getApplication(), it, (byte) 3, new BaseTask.StateListener() {
            @Override
            public void onStateChange(BaseTask item, int reason) {
                // install the downloaded cell once the download has succeeded
                if (reason == 3 && item.isSucceeded() && AppContext.inputCore != null) {
                    // Holding the inputCore lock keeps the install from overlapping other code
                    // that synchronizes on the same object.
                    synchronized(AppContext.inputCore){
                        AppContext.inputCore.PlCellInstall(savePath);
                    }
                }
            }
        });
        task.start();
    }
}

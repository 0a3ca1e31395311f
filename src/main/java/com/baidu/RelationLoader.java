/*
 * Syncs a set of downloadable panel resources with a server. loadRelation posts a form body built
 * from an id and a time, then hands the reply text to RelationCallback. RelationCallback parses it
 * with RelationInfo, downloads any named file to relationPath and passes it to
 * PlKeywordCellInstall, then calls syncCache to bring the PANEL_PATH directory in line with the
 * listed resource ids. Every failure path stores the start time under setting key 2732. Successful
 * syncs and unzips store the current time under key 2748, which syncCache later compares with file
 * modification times.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.baidu.input.common.utils.ZipLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationLoader {

    public static void loadRelation(final long timeloading, final long versionCode, final long number_id) {
        UiCallback callback = new RelationCallback(timeloading, versionCode);
        CloudApi.postText(buildRelationRequest(number_id, timeloading))
                .executeOn(ThreadPools.getPoolExecutor())
                .enqueue(new Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        final ResponseBody rsp = (ResponseBody) response;
                        // A failed body read reaches toUI as null results, the same as onFailure,
                        // and the error argument is 0 on every path.
                        try {
                            String aCigarette = rsp.string();
                            ArrayList<String> strings = new ArrayList<String>();
                            strings.add(aCigarette);
                            String[] results = new String[strings.size()];
                            strings.toArray(results);
                            callback.toUI(0, results);
                        } catch (IOException e) {
                            callback.toUI(0, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.toUI(0, null);
                    }
                });
    }

    /**
     * Builds a form field cks holding a one-element JSON array, so id 5 and version 12 give
     * cks=[{"id":5,"version_code":12}].
     */
    private static String buildRelationRequest(final long number_id, final long versionCode) {
        JSONArray jsonArrayKeys = new JSONArray();
        JSONObject entry = new JSONObject();
        try {
            entry.put("id", number_id);
            entry.put("version_code", versionCode);
            jsonArrayKeys.put(entry);
        } catch (JSONException ignored) {
        }
        return "cks=" + jsonArrayKeys.toString();
    }

    private static String relationPath() {
        return PathManager.getInstance().getPrivateExternalFilesPath("/panel_easteregg/relation.kwd");
    }

    /**
     * Resource directories are named by the bare id, which is how syncCache parses entry names
     * back into ids.
     */
    private static String cachePathForId(int id) {
        return EasterEggManager.PANEL_PATH + id;
    }

    /**
     * Every * in the URL template is replaced by the id.
     */
    private static String urlForId(int id) {
        return CloudStrings.uris[18].replace("*", id +"");
    }

    /**
     * syncCache deletes panel entries modified after this stored time, so it is written only after
     * new files are in place.
     */
    protected static void recordSyncTime() {
        InputCoreManager.coreSettings.putLong((short) 2748, System.currentTimeMillis());
    }

    public static void measureSize(int[] size) {
        // The array needs room for the width at index 0 and the height at index 1.
        if (size == null || size.length < 2) {
            throw new IllegalArgumentException("size must be an array of two integers");
        }

        size[1] = InputCoreManager.baseHeight + InputCoreManager.intCm;

        if(!InputCoreManager.isMiniMapEnabled()){
            size[0] = InputCoreManager.cachedShortS;
        } else {
            size[0] = NavigationBar.getRight() - NavigationBar.getLeft();
            // With the mini map on, the height is scaled by NavigationBar.getHeight() as a
            // percentage, so 400 with 50 gives 200.
            size[1] = (int) (size[1] * (NavigationBar.getHeight() / 100f));
        }

    }

    /**
     * Parsed relation response.
     */
    static class RelationInfo {
        public int mId;
        public int versionCode;
        public String fileName;
        public int netFlag;
        public List<Integer> resourceIds = new ArrayList<Integer>();

        private RelationInfo(){};

        /**
         * Returns null only when the text is not a JSON object. Only the first data entry is read,
         * and a missing or empty data array yields zero ids, an empty resourceIds and a null
         * fileName.
         */
        public static RelationInfo parse(String response) {

            RelationInfo relationInfo = new RelationInfo();

            try {
                JSONObject json = new JSONObject(response);
                JSONArray result = json.optJSONArray("data");
                if (result != null && result.length() > 0) {
                    JSONObject data = result.optJSONObject(0);
                    relationInfo.mId = data.optInt("id");
                    relationInfo.versionCode = data.optInt("version_code");
                    relationInfo.fileName = data.optString("file");
                    relationInfo.netFlag = data.optInt("res_net");
                    JSONArray keyframes = data.optJSONArray("res");
                    // Missing or non-integer entries in res become 0 through optInt.
                    for (int i = 0; keyframes != null && i < keyframes.length(); i++) {
                        relationInfo.resourceIds.add(keyframes.optInt(i));
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return relationInfo;
        }
    }



    static class RelationCallback implements UiCallback {

        public long startTime;
        public long versionCode;

        public RelationCallback(long startTime,long versionCode) {
            this.startTime = startTime;
            this.versionCode = versionCode;
        }

        @Override
        public void toUI(int error, String[] results) {
            // The error argument is not read; only the presence of results decides the path.
            if (results != null && results.length > 0) {
                final RelationInfo info = RelationInfo.parse(results[0]);
                // On unparsable text the cache is left untouched and no sync time is recorded.
                if (info == null) {
                    InputCoreManager.coreSettings.putLong((short) 2732, startTime);
                    return;
                }
                // optString gives an empty string when file is absent, which skips the download.
                if (TextUtils.isEmpty(info.fileName) == false) {
                    final String path = relationPath();
                    Downloader.DownloadItem item = new Downloader.DownloadItem(info.fileName, path);
                    item.useCache = false;
                    DownloadTask task = new DownloadTask(InputCoreManager.getApplication(), item, (byte) 7,
                            new Downloader.StateListener() {
                        @Override
                        public void onStateChange(Downloader downloadTask, int state) {
                            // Only state 3 is acted on, split by isSuccessful; other states do
                            // nothing.
                            if (state == 3 && downloadTask.isSuccessful()) {
                                InputCoreManager.coreSettings.putInt((short) 2740, info.mId);

                                int ret;
                                // Installation holds the inputCore lock, so it never overlaps
                                // other code synchronized on that object; the downloaded file is
                                // deleted whether or not installation succeeded.
                                synchronized (InputCoreManager.inputCore) {
                                    ret = InputCoreManager.inputCore.PlKeywordCellInstall(path, null, 0);
                                }
                                if (ret < 0) {
                                    InputCoreManager.coreSettings.putLong((short) 2732, startTime);
                                }
                                new File(path).delete();
                            } else if (state == 3 && !downloadTask.isSuccessful()) {
                                // 发生错误
                                InputCoreManager.coreSettings.putLong((short) 2732, startTime);
                            }
                        }
                    });
                    task.setNetwork(info.netFlag, -1);
                    task.setSilent(false);
                    task.start();
                }
                // syncCache and recordSyncTime run right after start is called, without waiting
                // for the download listener.
                syncCache(info, startTime);
                recordSyncTime();
            } else {
                // 网络请求失败
                InputCoreManager.coreSettings.putLong((short) 2732, startTime);
            }
        }

    }

    /**
     * needAdd holds the server's ids and lastSync the ids already on disk. Entries whose names are
     * not integers, or that were modified after the last recorded sync, are deleted and left out
     * of lastSync, so a modified resource still listed by the server is fetched again.
     */
    private static void syncCache(RelationInfo info, long startTime) {
        Set<Integer> needAdd = new HashSet<Integer>();
        Set<Integer> needDel = new HashSet<Integer>();
        Set<Integer> needUpdate = new HashSet<Integer>();

        Set<Integer> lastSync = new HashSet<Integer>();

        for (Integer i : info.resourceIds) {
            needAdd.add(i);
        }

        File panel = new File(EasterEggManager.PANEL_PATH);
        if (panel.exists()) {
            String[] files = panel.list();
            List<String> deleteHappened = new ArrayList<String>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    try {
                        int fileId = Integer.parseInt(files[i]);
                        if (new File(panel, files[i]).lastModified() > InputCoreManager.coreSettings
                                .getLong((short) 2748)) {
                                deleteHappened.add(files[i]);
                                continue;
                        }
                        lastSync.add(fileId);
                    } catch (NumberFormatException ex) {
                        deleteHappened.add(files[i]);
                    }
                }
            }
            // 删除无法识别或上次同步后被修改的文件
            for (int i = 0; i < deleteHappened.size(); i++) {
                File f = new File(panel, deleteHappened.get(i));
                if (f.isDirectory()) {
                    FileUtils.deleteDirectory(f.getAbsolutePath());
                } else {
                    FileUtils.delete(f.getAbsolutePath());
                }
            }
        }

        // 需要下载的文件
        for (Integer id : needAdd) {
            // needDel ends up as the server ids missing on disk, which are downloaded below; with
            // server ids 1, 2, 3 and disk ids 2, 4 it is {1, 3}.
            if (lastSync.contains(id) == false) {
                needDel.add(id);
            }
        }

        // 需要删除的文件
        for (Integer id : lastSync) {
            // needUpdate ends up as the disk ids no longer listed, which are removed below; in the
            // same example it is {4}, and 2 is kept.
            if (needAdd.contains(id) == false) {
                needUpdate.add(id);
            }
        }

        // 下载需要下载的文件
        for (Integer id : needDel) {
            String path = cachePathForId(id) ;
            // Each id downloads to a zip beside its directory, with the suffix from extArray[21],
            // and PackageUnzipCallback unpacks it into the directory named by the id.
            String zipPath = path + SkinResources.extArray[21];
            PackageUnzipCallback callback = new PackageUnzipCallback(id, zipPath, path, startTime);
            Downloader.DownloadItem item = new Downloader.DownloadItem(urlForId(id), zipPath);
                    item.useCache = false;
            DownloadTask task = new DownloadTask(InputCoreManager.getApplication(), item, (byte) 7, callback);
            task.setNetwork(info.netFlag, -1);
            task.setSilent(false);
            task.start();
        }

        // 删除需要删除的文件
        for (Integer id : needUpdate) {
            // When PANEL_PATH did not exist, lastSync is empty, so needUpdate is empty and this
            // loop does nothing.
            File f = new File(panel, String.valueOf(id));
            if (f.isDirectory()) {
                FileUtils.deleteDirectory(f.getAbsolutePath());
            } else {
                FileUtils.delete(f.getAbsolutePath());
            }
        }
    }

    static class PackageUnzipCallback implements Downloader.StateListener {
        private int mId;
        private String sourcePath;
        private String targetDir;
        private long startTime;

        public PackageUnzipCallback(int mId, String sourcePath, String targetDir, long startTime) {
            this.mId = mId;
            this.sourcePath = sourcePath;
            this.targetDir = targetDir;
            this.startTime = startTime;
        }

        @Override
        public void onStateChange(Downloader downloadTask, int state) {
            if (state == 3 && downloadTask.isSuccessful()) {
                // A failed unzip records the failure time. A successful one records the sync time
                // afterwards, so the next syncCache does not see the new directory as modified.
                // The zip is deleted either way.
                if (!ZipLoader.unzipPackage(sourcePath, targetDir)) {
                    InputCoreManager.coreSettings.putLong((short) 2732, startTime);
                } else {
                    recordSyncTime();
                }
                new File(sourcePath).delete();
            } else if (state == 3 && !downloadTask.isSuccessful()) {
                // 发生错误
                InputCoreManager.coreSettings.putLong((short) 2732, startTime);
            }
        }
    }
}

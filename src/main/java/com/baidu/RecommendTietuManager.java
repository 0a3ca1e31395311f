/*
 * Keeps the recommended sticker package in the private external .emoji/recommend folder. A
 * built-in copy from assets lives in folder 0, and each downloaded version is installed into a
 * folder named by its install time in milliseconds. The stored tie_tu_recommend_time_stamp has two
 * roles: it names the folder that getTietuInfos reads, and it marks the last update for the
 * three-hour check. checkRemoteUpdate leads through fetchRemote and downloadVersion to
 * installVersion, and the updating flag is held from the request until the download is handled.
 * getTietuInfos must run before the image path methods, because it sets currentVersionDir.
 */
package com.baidu;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.beans.TietuPkgInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTietuManager {

    private final String flowAlertKey = "tie_tu_recommend_flow_alert";

    private final String insideVersionKey = "cur_recommend_inside_version";

    private final String versionKey = "cur_recommend_version";

    private final String infoFileName = "info.ini";



    //标记网络请求状态
    private AtomicBoolean updating = new AtomicBoolean(false);

    //内置云更新的版本号
    private int insideVersion;

    //当前使用的版本号
    private String currentVersionDir;

    private boolean isWildEmoji;

    /**
     * 构造函数
     */
    public RecommendTietuManager() {
        // The bundled version comes from the tietu_recommend_inside_ver_json asset. It is 0 when
        // the asset cannot be parsed or lacks the key, because optInt then gives 0.
        insideVersion = readInsideVersion();
    }



    /**
     * Copies the bundled package next to the version folders and replaces folder 0 with its
     * contents. On success it points the current version at 0 and records the bundled version, so
     * needsInsideUpdate turns false.
     */
    public void installInsideRecommend() {
        if (needsInsideUpdate()){
            String insidePkg = resolveRecommendPath("tietu/tietu_recommend_inside.bde");
            BaseFileUtils.copyAsset(InputCoreManager.imeService, "tietu/tietu_recommend_inside.bde", insidePkg);
            String tempFolder = resolveRecommendPath("0" + File.separator);
            if (BaseFileUtils.exists(tempFolder)) {
                // The old folder 0 is removed first so that files from an earlier bundled package
                // do not remain.
                BaseFileUtils.delete(tempFolder);
            }
            if (moveDir(new File(insidePkg), new File(tempFolder))) {
                resetRecommendStamp();
                PrefsHolder.generalPrefs.putInt(insideVersionKey, insideVersion);
                BaseFileUtils.delete(insidePkg);
            }
            BaseFileUtils.delete(insidePkg);
        }
    }

    /**
     * True when folder 0 is missing or the bundled version is higher, for example bundled 5
     * against stored 3. Because the stored default is 0, any positive bundled version counts as an
     * update on first run.
     */
    private boolean needsInsideUpdate() {
        boolean needsUpdate = insideVersion > PrefsHolder.generalPrefs.getInt(insideVersionKey, 0);
        boolean insideNotExists = !BaseFileUtils.exists(resolveRecommendPath("0"));
        return insideNotExists || needsUpdate;
    }




    public List<TietuInfo> getTietuInfos() {
        // The stored timestamp becomes the folder name. For example, a reset stamp of 0 maps
        // straight to folder 0.
        currentVersionDir = currentVersionName();

        if (!BaseFileUtils.exists(resolveRecommendPath(currentVersionDir))) {
            currentVersionDir = "0";
            // Resetting the stamp keeps currentVersionName and isUpdateDue in line with the
            // fallback, so a remote check becomes due at once.
            resetRecommendStamp();
            if (!BaseFileUtils.exists(resolveRecommendPath("0"))) {
                installInsideRecommend();
            }
        }
        String infoFilepath = resolveRecommendPath(currentVersionDir + File.separator + infoFileName);

        final String currentFolderName = currentVersionDir;
        // Cleanup runs on the single background executor with the folder name captured now,
        // because a later call can change currentVersionDir.
        runAsync(() -> cleanOtherVersions(currentFolderName));
        Gson parser = new Gson();
        try (FileReader reader = new FileReader(infoFilepath)) {
            TietuPkgInfo tipic = parser.fromJson(reader, TietuPkgInfo.class);
            isWildEmoji = tipic.isWildEmoji;
            // Sorted in ascending order. An empty list wipes both the current folder and the
            // built-in folder, and is still returned.
            Collections.sort(tipic.mTietuInfos, (o1, o2) -> Integer.compare(o1.order, o2.order));
            if (tipic.mTietuInfos.size() == 0) clearRecommendData();
            return tipic.mTietuInfos;
        } catch (FileNotFoundException e) {
            clearRecommendData();
        } catch (IOException ignored) {
        }
        return Collections.emptyList();
    }

    private void cleanOtherVersions(String currentFolderName) {
        // Skipped while updating, because the downloaded package is written beside the version
        // folders and would be deleted.
        if (updating.get()) return;
        deleteStaleFiles(resolveRecommendPath(""), currentFolderName);
    }

    public boolean isWildEmoji() {
        return isWildEmoji;
    }

    private synchronized void resetRecommendStamp() {
        PrefsHolder.recommendPrefs.putLong("tie_tu_recommend_time_stamp", 0L);
        PrefsHolder.recommendPrefs.putString(versionKey, "0");
    }

    private void clearRecommendData() {
        BaseFileUtils.delete(resolveRecommendPath(currentVersionDir));
        BaseFileUtils.delete(resolveRecommendPath("0"));
    }

    /**
     * Keeps excludedName and 0 and deletes every other entry, files included. It throws when
     * parentPath is not a directory; on the executor, that exception ends up in the discarded
     * Future.
     */
    private void deleteStaleFiles(String parentPath, String excludedName) {
        File parent = new File(parentPath);
        if (!parent.isDirectory()) throw new IllegalArgumentException("Wrong parent path");
        for (File file : parent.listFiles()) {
            if (!file.getName().equals(excludedName) && !file.getName().equals("0")) {
                BaseFileUtils.delete(file);
            }
        }
    }

    public void checkRemoteUpdate() {
        // Runs only when no update is in flight and at least three hours have passed since the
        // stored stamp. Nothing is fetched without network.
        if (!updating.get() && isUpdateDue()) {
            NetworkHelper.register(InputCoreManager.imeService);
            if (NetworkHelper.isAvailable()) fetchRemote();
        }
    }

    public void openDetail(final TietuInfo info, TietuSubmitHelper.SubmitListener listener) {
        TietuSubmitHelper submitHelper = new TietuSubmitHelper(InputCoreManager.imeService, new TietuSubmitHelper.TietuDataProvider() {
            @Override
            public String getFilePath(TietuInfo info) {
                return EmojiPkgManager.resolveFilePath(getImagePath(info));
            }

            @Override
            public String getSecondaryPath(TietuInfo info) {
                return getImagePath(info);
            }

            @Override
            public TietuSubmitInfo getSubmitInfo(TietuInfo info) {
                // Prefers the entry whose mApp matches the current editor package. Otherwise it
                // uses the last entry with an empty mApp, or null when neither exists.
                TietuSubmitInfo wildCard = null;
                for (TietuSubmitInfo submitInfo : info.mSubmitInfos) {
                    if (submitInfo.mApp.equals(InputCoreManager.getEditorPackage()))
                        return submitInfo;
                    if (submitInfo.mApp.equals("")) wildCard = submitInfo;
                }
                return wildCard;
            }

            @Override
            public String getLogTag() {
                return "";
            }
        }, listener);
        submitHelper.submit(info);
        // 图标点击计数
        StatManager.getInstance().record(50200, info.Des + "_" + info.order);
    }

    private void fetchRemote() {
        // Set before the request so that overlapping checks are skipped. Every exit path below
        // clears it again.
        updating.set(true);
        CloudApi.getFontList()
                .map(RecommendTietuManager::extractVersionData)
                .subscribe(new Callback<TietuUpdateInfo>() {
                    @Override
                    public void onSuccess(TietuUpdateInfo updateInfo) {
                        handleUpdateInfo(updateInfo);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        updating.set(false);
                    }

                    public void handleUpdateInfo(TietuUpdateInfo updateInfo) {
                        // 已经是当前版本
                        if (updateInfo.version.equals(PrefsHolder.recommendPrefs.getString(versionKey, "0"))) {
                            updating.set(false);
                            return;
                        }
                        downloadVersion(updateInfo);
                    }
                });
    }

    private static TietuUpdateInfo extractVersionData(ResponseBean bean) throws Exception {
        return  (TietuUpdateInfo) bean.data;
    }

    private void downloadVersion(final TietuUpdateInfo updateInfo) {
        final String localPath = resolveRecommendPath(updateInfo.version);
        new DownloadRequest.Builder()
                .setUrl(updateInfo.downloadUrl)
                .setTargetFile(new File(localPath)).build().enqueue(new Callback<DownloadRequest.Result>() {
            @Override
            public void onSuccess(DownloadRequest.Result result) {
                handleDownloadResult(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                updating.set(false);
            }

            public void handleDownloadResult(DownloadRequest.Result result) {
                // The remote version is stored only after a successful install, so a failed
                // install is retried at the next due check.
                if (result.isSuccess() && installVersion(localPath)) {
                    PrefsHolder.recommendPrefs.putString(versionKey, updateInfo.version);
                }
                updating.set(false);
            }
        });
    }

    private boolean isUpdateDue() {
        // With no stamp stored, the default Integer.MAX_VALUE milliseconds still lies far in the
        // past, so the check is due. 1000*60*60*3 is 10,800,000 ms, which is three hours.
        long lastCheck = PrefsHolder.recommendPrefs.getLong("tie_tu_recommend_time_stamp", Integer.MAX_VALUE);
        return System.currentTimeMillis() - lastCheck > 1000 * 60 * 60 * 3;
    }

    public String getImagePath(TietuInfo info) {
        // Both image path methods yield <recommend>/<currentVersionDir>/images/<Name>.<Cand>.
        return new StringBuilder(resolveRecommendPath(currentVersionDir + File.separator + "images" + File.separator) + info.Name).append("." + info.Cand).toString();
    }

    public String buildImagePath(TietuInfo info) {
        return resolveRecommendPath(currentVersionDir + File.separator + "images" + File.separator) + info.Name + "." + info.Cand;
    }

    private String currentVersionName() {
        return "" + PrefsHolder.recommendPrefs.getLong("tie_tu_recommend_time_stamp", 0L);
    }

    private String resolveRecommendPath(String rel) {
        return PathManager.getInstance().getPrivateExternalFilesPath(".emoji" + File.separator + "recommend" + File.separator) + rel;
    }

    private boolean moveDir(File srcFile, File dstFile) {
        // The destination folder is created first. If that fails, the leftover entry is deleted
        // and nothing is copied.
        if (!dstFile.isDirectory() && !dstFile.mkdirs()) {
            BaseFileUtils.delete(dstFile);
            return false;
        }
        return srcFile.exists() && FileCopyUtils.copy(srcFile, dstFile) != -1;
    }

    private boolean installVersion(String recommendPkg) {
        // The install time names the new folder and becomes the stamp. getTietuInfos then switches
        // to that folder, and the next remote check waits three hours.
        long ver = System.currentTimeMillis();
        String recommendFolder = resolveRecommendPath(ver + File.separator);
        if (moveDir(new File(recommendPkg), new File(recommendFolder))) {
            PrefsHolder.recommendPrefs.putLong("tie_tu_recommend_time_stamp", ver);
            BaseFileUtils.delete(recommendPkg);
            return true;
        } else {
            // The downloaded package is deleted whether or not the copy succeeded.
            BaseFileUtils.delete(recommendPkg);
            return false;
        }
    }

    private int readInsideVersion() {
        byte[] content = AssetReader.readAsset(InputCoreManager.getApplication(), "tietu/tietu_recommend_inside_ver_json");
        int version = 0;
        try {
            JSONObject json = new JSONObject(new String(content));
            version = json.optInt("tietu_recommend_version");
        } catch (JSONException ignored) {
        }
        return version;
    }

    private void runAsync(Runnable runnable) {
        ThreadPools.getSingleExecutorD().submit(runnable);
    }
}

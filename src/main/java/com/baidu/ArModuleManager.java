/*
 * Manages the downloadable AR emotion module. It asks CloudApi for module info, downloads the zip
 * with an MD5 check, unpacks it, checks each file against the hashes in info.txt, and records
 * versions and flags in PrefsHolder.prefs. The readiness checks read those stored values plus the
 * files on disk. The usual order is startModuleUpdate or checkForUpdate, then unzipModule, then
 * verifyModuleInstall. Background downloads share pendingDownload, so at most one is tracked, and
 * other callers can attach to it.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.DownloadManager.DownloadListener;
import com.baidu.DownloadManager.DownloadRequest;
import com.baidu.DownloadManager.DownloadResult;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.network.bean.ARModuleBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ArModuleManager {
    /**
     * Holds the background download started through checkForUpdate; non-null while it runs,
     * cleared by finishCallback.
     */
    private static final AtomicReference<DownloadRequest> pendingDownload = new AtomicReference<>();

    public static boolean isArReady() {
        if (ArModuleManager.verifySoFiles() || !ArModuleManager.isArSoVersionValid()) {
            return false;
        }
        return ArModuleManager.isArrenderLoaded() || !ArModuleManager.isModuleZipPresent();
    }

    public static boolean isSkyReady() {
        if (ArModuleManager.verifySoFiles() || !ArModuleManager.isSkyVersionValid()) {
            return false;
        }
        // Same rule as isArReady, but gated on the stored libsky version instead of the AR
        // version.
        return ArModuleManager.isArrenderLoaded() || !ArModuleManager.isModuleZipPresent();
    }

    private static boolean isSkyVersionValid() {
        final String latestVersion = "1.0.0.5";
        final String savedVersion = PrefsHolder.prefs.getString("libsky_write_so_version", "");
        return isVersionAtMost(latestVersion, savedVersion);
    }

    public static boolean verifySoFiles() {
        final boolean verifySo = PrefsHolder.prefs.getBoolean(88, false);
        // All six libraries must exist in the module directory; one missing makes isExists false.
        final boolean isExists = BaseFileUtils.exists(getArModuleDir())
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "libface-jni.so")
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "libface_detector.so")
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "libar-emotion.so")
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "libimeffmpeg.so")
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "liblkwman.so")
                && BaseFileUtils.exists(getArModuleDir() + File.separator + "libskyHandwriting-jni.so");
        if (!isExists) {
            // Resetting the flag and both stored longs to zero lets the next checkForUpdate pass
            // its time check for any positive time and send version 0.
            PrefsHolder.prefs.putBooleanAt(88, false)
                    .putLongAt(92, 0L).putLongAt(90, 0L)
                    .apply();
        }
        // True means not usable: either verifyModuleInstall never set the flag, or a library is
        // missing.
        return !verifySo || !isExists;
    }

    public static boolean isArSoVersionValid() {
        final String latestVersion = "4.0.0.0";
        final String savedVersion = PrefsHolder.prefs.getString("libar_verified_so_version", "");
        return isVersionAtMost(latestVersion, savedVersion);
    }

    private static boolean isVersionAtMost(final String latestVersion, final String savedVersion) {
        if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(savedVersion)) {
            return false;
        }
        final String[] localVersions = latestVersion.split("\\.");
        final String[] remoteVersions = savedVersion.split("\\.");
        if (ArrayUtils.isEmpty(localVersions) || ArrayUtils.isEmpty(remoteVersions)
                || localVersions.length != remoteVersions.length) {
            return false;
        }
        for (int i = 0; i < localVersions.length; ++i) {
            final int latest = Integer.parseInt(localVersions[i]);
            final int saved = Integer.parseInt(remoteVersions[i]);
            if (latest > saved) {
                return false;
            }
            if (latest < saved) {
                break;
            }
        }
        return true;
    }

    public static boolean isArrenderNotLoaded() {
        // The default is true, so with no stored value this returns false, just as
        // isArrenderLoaded does.
        return !PrefsHolder.prefs.getBoolean("has_load_arrender_so", true);
    }

    public static void setArrenderLoaded(final boolean isLoad) {
        PrefsHolder.prefs.putBoolean("has_load_arrender_so", isLoad).apply();
    }

    public static boolean isArrenderLoaded() {
        return PrefsHolder.prefs.getBoolean("has_load_arrender_so", false);
    }

    public static boolean hasEnteredArMakeView() {
        return PrefsHolder.prefs.getBoolean("has_enter_ar_make_view", false);
    }

    public static void clearArMakeViewEntered() {
        PrefsHolder.prefs.putBoolean("has_enter_ar_make_view", false).apply();
    }

    public static Cancellable startModuleUpdate(final ProgressListener callback, final ResultSink<Boolean> resultCallback) {
        final AtomicReference<Cancellable> currentTask = new AtomicReference<Cancellable>(null);
        // Returned to the caller; dispose marks it and cancels whichever download task is current.
        final Cancellable handle = new Cancellable() {
            private final AtomicBoolean disposed = new AtomicBoolean(false);

            @Override
            public void dispose() {
                disposed.set(true);
                final Cancellable handling = currentTask.getAndSet(null);
                if (handling != null) {
                    handling.dispose();
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed.get();
            }
        };
        // Sends 0 for both time and stored version, unlike checkForUpdate, which sends its stored
        // values.
        requestModuleInfo(0L, 0L, arModuleBean -> downloadIfNotCancelled(handle, callback, resultCallback, currentTask, arModuleBean));
        return handle;
    }

    private static void downloadIfNotCancelled(final Cancellable handle, final ProgressListener progressListener, final ResultSink<Boolean> resultCallback, final AtomicReference<Cancellable> currentTask, final ARModuleBean arModuleBean) {
        if (handle.isDisposed()) {
            return;
        }
        // An existing zip with the right MD5 is reused, otherwise a download starts; null comes
        // back when nothing is downloading.
        final Cancellable handleModuleInfo = handleModuleInfo(false, arModuleBean, progressListener, result -> notifyResult(resultCallback, result));
        currentTask.set(handleModuleInfo);
        // Checked again because dispose may run between the first check and the set; without this,
        // a task stored after dispose cleared currentTask would never be cancelled.
        if (handle.isDisposed()) {
            final Cancellable task = currentTask.getAndSet(null);
            if (task != null) {
                task.dispose();
            }
        }
    }

    private static void notifyResult(final ResultSink<Boolean> resultCallback, final Boolean result) {
        if (resultCallback != null) {
            resultCallback.setResult(result);
        }
    }

    public static void checkForUpdate(final long time) {
        // Goes on only if setting 2439 is enabled, the stored next-check time is earlier than
        // time, and the state byte is 3 after ensureReady.
        if (!shouldCheckUpdate(time)) {
            return;
        }
        final long timestamp = PrefsHolder.prefs.getLong(92, 0L);
        // The stored module version goes with the request, and any module returned is downloaded
        // in the background.
        requestModuleInfo(time, timestamp, arModuleBean -> downloadModule(arModuleBean));
    }

    private static void downloadModule(final ARModuleBean arModuleBean) {
        handleModuleInfo(true, arModuleBean, null, result -> onArrenderLoadResult(result));
    }

    private static void onArrenderLoadResult(final Boolean result) {
        // Only a successful download while arrender is loaded sets the two flags; the first is the
        // one killProcessIfFlagged acts on.
        if (!result || !ArModuleManager.isArrenderLoaded()) {
            return;
        }
        PrefsHolder.prefs.putBooleanAt(118, true)
                .putBooleanAt(119, true)
                .commit();
    }

    private static boolean shouldCheckUpdate(final long time) {
        if (!InputCoreManager.coreSettings.isEnabled(2439)) {
            return false;
        }
        final long nextCheckTime = PrefsHolder.prefs.getLong(90, 0L);
        if (nextCheckTime >= time) {
            return false;
        }
        NetworkHelper.ensureReady(InputCoreManager.getApplication());
        return InputCoreManager.stateByteB == 3;
    }

    private static void requestModuleInfo(final long time, final long version, final ResponseCallback<ARModuleBean> callback) {
        final String arModuleVersion = ARCamera.getSDKVersionName();
        CloudApi.getModule(arModuleVersion, time, version)
                .subscribeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback<ResponseBean<ARModuleBean>>() {
                    @Override
                    public void onSuccess(final ResponseBean<ARModuleBean> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(final int errorNo, final String errorMsg) {
                        EventTraceLog.logError(1796, "update module error, detail: " + errorMsg);
                        // A failed request is logged and passed on as null, which handleModuleInfo
                        // turns into false.
                        callback.onResponse(null);
                    }

                    public void handleResponse(final ResponseBean<ARModuleBean> response) {
                        final ARModuleBean arModuleBean = response.data;
                        // Info without a file URL or an MD5 counts as no module.
                        if (TextUtils.isEmpty(arModuleBean.file) || TextUtils.isEmpty(arModuleBean.md5)) {
                            callback.onResponse(null);
                            return;
                        }
                        callback.onResponse(arModuleBean);
                    }
                });
    }

    private static Cancellable handleModuleInfo(final boolean backgroundDownload, final ARModuleBean module, final ProgressListener progressListener, final ResponseCallback<Boolean> callback) {
        if (module == null) {
            callback.onResponse(false);
            return null;
        }
        if (backgroundDownload) {
            // Only one background download runs at a time
            DownloadRequest request = pendingDownload.get();
            if (request == null) {
                request = startDownload(module, progressListener, result -> finishCallback(callback, result));
                if (pendingDownload.compareAndSet(null, request)) {
                    // Wrapping callback in finishCallback clears pendingDownload after the result,
                    // so a later check can start a new download.
                    return DownloadManager.getInstance().download(request);
                }
            }
            return null;
        }
        final String filePath = getArModuleZipPath();
        if (BaseFileUtils.exists(filePath)) {
            final File file = new File(filePath);
            final String md5 = EmojiInitializer.md5String(EmojiInitializer.md5Data(file));
            // A zip already on disk with a matching MD5 counts as downloaded: versions are saved
            // and true is reported without any network use.
            if (module.md5.equalsIgnoreCase(md5)) {
                saveModuleVersion(module);
                callback.onResponse(true);
                return null;
            }
        }
        return DownloadManager.getInstance()
                .download(startDownload(module, progressListener, callback));
    }

    private static void finishCallback(final ResponseCallback<Boolean> callback, final Boolean result) {
        // The callback runs before the slot is cleared, so isDownloading still returns true inside
        // it.
        callback.onResponse(result);
        pendingDownload.set(null);
    }

    public static boolean isDownloading() {
        // Tracks background downloads only; foreground ones from startModuleUpdate do not count.
        return pendingDownload.get() != null;
    }

    public static Cancellable attachProgressListener(final ProgressListener progressListener, final ResultSink<Boolean> resultCallback) {
        final DownloadRequest request = pendingDownload.get();
        if (request != null) {
            // Gives the pending request a listener that forwards progress and maps its result to a
            // Boolean, then submits the request to DownloadManager again.
            request.setListener(new DownloadListener() {
                @Override
                public void onProgress(long current, long total, boolean finish) {
                    progressListener.onProgress(current, total, finish);
                }

                @Override
                public void onFailure(int errorNO, String errorMsg) {
                    resultCallback.setResult(false);
                }

                @Override
                public void onSuccess(DownloadResult result) {
                    resultCallback.setResult(result.isSuccess());
                }
            });
            return DownloadManager.getInstance().download(request);
        }
        // Null when no background download is pending.
        return null;
    }

    private static DownloadRequest startDownload(final ARModuleBean arModuleBean, final ProgressListener progressListener, final ResponseCallback<Boolean> callback) {
        final String arModuleZipPath = getArModuleZipPath();
        // Downloads resumably into the module zip path, forced to the network, and is checked
        // against the MD5 from the module info.
        return new DownloadRequest(arModuleBean.file)
                .setMd5(arModuleBean.md5)
                .setForceNetwork(true)
                .setResumable(true)
                .setTargetFile(new File(arModuleZipPath))
                .setListener(new DownloadListener() {
                    @Override
                    public void onProgress(final long current, final long total, final boolean finish) {
                        if (progressListener != null) {
                            progressListener.onProgress(current, total, finish);
                        }
                    }

                    @Override
                    public void onFailure(final int errorNo, final String errorMsg) {
                        EventTraceLog.logError(1796, "update module error, detail: " + errorMsg);
                        // A failed download deletes the zip and clears its version string, so
                        // isModuleReady then returns false.
                        clearModuleVersion();
                        callback.onResponse(false);
                    }

                    @Override
                    public void onSuccess(final DownloadResult result) {
                        if (result.isSuccess()) {
                            saveModuleVersion(arModuleBean);
                            callback.onResponse(true);
                        } else {
                            // A finished but unsuccessful result takes the same failure path, with
                            // code -1.
                            onFailure(-1, "download module error");
                        }
                    }
                });
    }

    private static void saveModuleVersion(final ARModuleBean arModuleBean) {
        // Copies the long at key 91 into key 90, the value shouldCheckUpdate compares against. It
        // also stores the module version both as a long and as the string that isModuleReady
        // checks.
        final long nextUpdateTime = PrefsHolder.prefs.getLong(91, 0L);
        PrefsHolder.prefs.putLongAt(90, nextUpdateTime)
                .putLongAt(92, arModuleBean.version)
                .putString("armodule_zip_version", String.valueOf(arModuleBean.version))
                .apply();
    }

    public static String getArModuleDir() {
        return PathManager.getInstance().getPrivateFilesPath("/ar_emoji_module/");
    }

    private static String getArModuleZipPath() {
        return PathManager.getInstance().getPrivateFilesPath("ar_emoji_module.zip");
    }

    public static boolean isModuleZipPresent() {
        return BaseFileUtils.exists(getArModuleZipPath());
    }

    public static boolean isModuleReady() {
        // Needs both a stored zip version and the zip file; if either is missing, the version
        // string is cleared so the two agree.
        boolean ready = !TextUtils.isEmpty(PrefsHolder.prefs.getString("armodule_zip_version", ""))
                && BaseFileUtils.exists(getArModuleZipPath());
        if (!ready) {
            PrefsHolder.prefs.putString("armodule_zip_version", "").apply();
        }
        return ready;
    }

    public static void clearModuleVersion() {
        PrefsHolder.prefs.putString("armodule_zip_version", "").apply();
        BaseFileUtils.delete(getArModuleZipPath());
    }

    public static boolean unzipModule() {
        final File file = new File(getArModuleZipPath());
        final File outputDir = new File(getArModuleDir());
        // The old directory is removed first so no files from an earlier module remain beside the
        // new ones.
        BaseFileUtils.delete(outputDir);
        final boolean succ = file.exists()
                && FileCopyUtils.copy(file, outputDir) != -1;
        // Runs whether or not the copy worked, deleting the zip and its version, so a failed
        // unpack needs a fresh download.
        clearModuleVersion();
        return succ;
    }

    public static boolean verifyModuleInstall() {
        final ArResourceMeta arResourceMeta = readModuleInfo();
        // The install counts only if info.txt parses, names a render version, and every listed
        // file matches its MD5.
        final boolean result = arResourceMeta != null && !TextUtils.isEmpty(arResourceMeta.getRenderVersion()) && checkFileHashes(arResourceMeta);
        if (result) {
            final String skyVersion = "1.0.0.5";
            PrefsHolder.prefs.putBooleanAt(88, true)
                    .putString("libar_verified_so_version", (arResourceMeta != null) ? arResourceMeta.getRenderVersion() : "")
                    .putString("libsky_write_so_version", skyVersion)
                    .apply();
        } else {
            // On failure the unpacked files are deleted and all verification state is cleared, so
            // isArReady and isSkyReady return false.
            BaseFileUtils.delete(getArModuleDir());
            PrefsHolder.prefs.putBooleanAt(88, false)
                    .putString("libsky_write_so_version", "")
                    .putString("libar_verified_so_version", "")
                    .apply();
        }
        return result;
    }

    private static ArResourceMeta readModuleInfo() {
        final File file = new File(getArModuleDir() + File.separator + "info.txt");
        final String s = BaseFileUtils.readFile(file);
        // A missing or empty info.txt, or malformed JSON, yields null instead of an exception.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            final Gson jsonConverter = new Gson();
            return jsonConverter.fromJson(s, new TypeToken<ArResourceMeta>() {
            }.getType());
        } catch (JsonSyntaxException exception) {
            return null;
        }
    }

    private static boolean checkFileHashes(final ArResourceMeta arResourceMeta) {
        if (arResourceMeta == null) {
            return false;
        }
        final Map<String, String> md5Map = arResourceMeta.getMd5Map();
        // An empty map passes; any entry with an empty hash or a mismatched file fails the whole
        // check.
        for (final Map.Entry<String, String> entry : md5Map.entrySet()) {
            final String key = entry.getKey();
            final String path = getArModuleDir() + File.separator + key;
            final String value = entry.getValue();
            if (TextUtils.isEmpty(value) || !value.equalsIgnoreCase(EmojiInitializer.md5String(EmojiInitializer.md5Data(new File(path))))) {
                return false;
            }
        }
        return true;
    }

    public static void killProcessIfFlagged() {
        if (PrefsHolder.prefs.getBoolean(118, false)) {
            // The flag is cleared with commit before the kill, so the next start does not kill the
            // process again.
            PrefsHolder.prefs.putBooleanAt(118, false).commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}

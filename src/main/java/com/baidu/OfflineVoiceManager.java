/*
 * Downloads and installs the offline voice recognition plugin, a zip that is unpacked into a
 * private plugin directory. A request first fetches DownloadInfo from CloudApi when none is
 * cached. downloadFile then starts a BatchDownloadRequest, whose status callbacks lead to
 * verifyAndInstall, which checks the MD5, unzips and records the version. The static downloading
 * flag and static downloadInfo are shared across calls. The registered IProcessListener receives
 * progress, completion and errors through onProcessChanged, and progress 100 is only ever sent by
 * notifyError.
 */
package com.baidu;

import com.baidu.input.ime.voicerecognize.offline.IProcessListener;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.bean.DownloadInfo;
import com.baidu.sapi2.base.utils.FileUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 离线识别插件管理类
 */
public class OfflineVoiceManager {

    /**
     * hasOldFiles checks for these names inside pluginDir and deleteOldFiles removes them there.
     * Any match marks an older install that tryResumeDownload replaces.
     */
    private String[] legacyFileNames = {//删除老插件及so文件
            "s_1",
            "s_2",
            "s_3",
            "s_4",
            "libbdTinyEasrAndroid_1.so",
    };


    /**
     * Lazily created singleton. It is volatile so that the double-checked locking in getInstance
     * publishes a fully built instance.
     */
    private static volatile OfflineVoiceManager instance;

    private String zipFilePath;
    private String zipDir;// 解压路径，作为复制入口
    private String pluginDir;// 插件最终路径
    /**
     * Attempts made since the last restartDownload. downloadFile gives up once this exceeds 5.
     */
    private int retryCount;
    private int minNetType = 4;// 下载所需的最低网络类型，不大于 0 时直接下载
    private BatchDownloadRequest downloader;
    /**
     * Static and atomic, so it blocks a second download from starting. downloadFile sets it, and
     * it is cleared on completion, error or cancel, or when the download waits for a better
     * network.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);
    private static final String TAG = "bxx";
    private IProcessListener processListener;
    /**
     * Static, so fetched info survives across calls. fetchDownloadInfo sets its path to
     * zipFilePath.
     */
    private static DownloadInfo downloadInfo;

    /**
     * Stays -1 until detectStorageLevel runs, which fetchDownloadInfo does before each request.
     */
    private int storageLevel = -1;//用于记录手机内存情况:0:sufficient,1:insufficient

    /**
     * Cached installed version. -1 makes getLocalVersion fall back to the stored preference.
     */
    private int version = -1;

    /**
     * The zip directory and plugin directory are derived from the private files dir, and the zip
     * is named after the plugin id inside zipDir.
     */
    private OfflineVoiceManager() {
        final String filesDir = PathManager.getInstance().getPrivateFilesDir();
        zipDir = filesDir + "zip";
        pluginDir = filesDir + "com.baidu.input.plugin.kit.offlinevoicerec";
        zipFilePath = zipDir + File.separator + "com.baidu.input.plugin.kit.offlinevoicerec" + ".zip";
    }

    public static OfflineVoiceManager getInstance() {
        if (instance == null) {
            synchronized (OfflineVoiceManager.class) {
                if (instance == null) {
                    instance = new OfflineVoiceManager();
                }
            }
        }
        return instance;
    }

    public String getS5Path() {
        return pluginDir + File.separator + "s_5";
    }

    public String getSoPath() {
        return pluginDir + File.separator + "libbdTinyEasrAndroid_2.so";
    }

    /**
     * The plugin counts as installed when both the so file from getSoPath and the s_5 file exist
     * in pluginDir. Any exception counts as not installed.
     */
    public boolean isInstalled() {
        try {
            File s5File = new File(getS5Path());
            File soFile = new File(getSoPath());
            if (soFile.exists() && s5File.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void setProcessListener(IProcessListener listener) {
        this.processListener = listener;
    }

    public void unregisterListener() {
        this.processListener = null;
    }

    /**
     * Resets the retry counter so that a fresh request gets the full set of attempts. It does
     * nothing while a download is running.
     */
    private void restartDownload() {
        if (this.downloading.get()) return;
        this.retryCount = 0;
        this.downloadFile();
    }

    /**
     * minNetType is updated before anything else, so later retries and deferrals use the newest
     * requested type. Cached info skips the fetch; otherwise the fetch result goes through
     * onFetchResult.
     */
    public void requestDownload(int netState) {
        if (downloading.get()) return;
        this.minNetType = netState;
        if (this.downloadInfo != null) {
            this.restartDownload();
            return;
        }
        this.fetchDownloadInfo(new DownloadInfoCallback<Boolean>() {
            public void onResponse(Boolean result) {
                OfflineVoiceManager.this.onFetchResult(result);
            }
        });
    }

    private void onFetchResult(Boolean success) {
        if (success) {
            this.restartDownload();
        } else {
            this.notifyError(IProcessListener.ErrorType.FETCH_ERROR);
        }
    }

    /**
     * Up to date means the remote versionCode is not above the local one: remote 3 and local 3
     * gives true. Without fetched info it returns false.
     */
    public boolean isLatestVersion() {
        if (downloadInfo != null) {
            return downloadInfo.versionCode <= this.getLocalVersion();
        }

        return false;
    }

    public void fetchDownloadInfo(final DownloadInfoCallback<Boolean> callback) {
        // The storage level is computed first because the server request is built with it.
        this.detectStorageLevel();
        CloudApi.getDownloadInfo(this.storageLevel).enqueue(new Callback() {
            @Override
            public void onSuccess(Object value) {
                this.onInfoReceived((ResponseBean<DownloadInfo>) value);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onResponse(false);
                }
            }

            public void onInfoReceived(ResponseBean<DownloadInfo> result) {
                // Only a response with error 0 and non-null data replaces the cached info, which
                // then gets the plugin id and zipFilePath as its download path.
                if (result != null && result.error == 0 && result.data != null) {
                    OfflineVoiceManager.downloadInfo = result.data;
                    OfflineVoiceManager.downloadInfo.id = "com.baidu.input.plugin.kit.offlinevoicerec";
                    OfflineVoiceManager.downloadInfo.path = zipFilePath;
                }

                // A failed or empty response still reports true when info from an earlier fetch is
                // cached.
                if (OfflineVoiceManager.downloadInfo != null) {
                    // The fetched versionCode is stored as the local version only after a
                    // successful install.
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                } else if (callback != null) {
                    callback.onResponse(false);
                }
            }
        });
    }

    private void saveVersion(int newVersion) {
        this.version = newVersion;
        // Persisted under preference key 111 so that the version survives a restart.
        PrefsHolder.offlinePrefs.putIntAt(111, this.version).apply();
    }

    private int getLocalVersion() {
        // With no cached version the stored value is read, defaulting to 1 when none was saved.
        if (this.version > 0) {
            return this.version;
        } else {
            return PrefsHolder.offlinePrefs.getInt(111, 1);
        }
    }

    public DownloadInfo getDownloadInfo() {
        return OfflineVoiceManager.downloadInfo;
    }

    private void downloadFile() {
        if (downloading.get()) {
            return;
        }
        // The flag is set before the null and retry checks, so each early exit below has to clear
        // it again.
        downloading.set(true);
        if (this.downloadInfo == null) {
            downloading.set(false);
            return;
        }

        // retryCount is checked before it is incremented, so it runs from 0 to 5 and allows six
        // attempts after a restart. The seventh call deletes the file and reports FETCH_ERROR.
        if (this.retryCount > 5) {
            downloading.set(false);
            this.handleFetchError();
        } else {
            ++this.retryCount;
            DownloadTaskRegistry downloadManager2 = DownloadTaskRegistry.getInstance();
            int taskId = downloadManager2.createTask(OfflineVoiceManager.downloadInfo.downloadUrl, OfflineVoiceManager.downloadInfo.path);
            // If an item is already registered under the returned task id, this attempt ends with
            // FETCH_ERROR instead of starting a download.
            DownloadItem item = TaskRegistry.getTask(taskId);
            if (item != null) {
                downloading.set(false);
                this.notifyError(IProcessListener.ErrorType.FETCH_ERROR);
                return;
            }

            String path = downloadInfo.path;
            String downloadUrl = downloadInfo.downloadUrl;
            String md5 = downloadInfo.md5;
            long fileSize = downloadInfo.fileSize;

            // When isSoInstallDelay is 1, the url, MD5 and size come from the v7 zip entry, while
            // the local path stays downloadInfo.path.
            if (downloadInfo.isSoInstallDelay == 1) {
                downloadUrl = downloadInfo.v7.getZipDownloadUrl();
                md5 = downloadInfo.v7.getZipMd5();
                fileSize = downloadInfo.v7.getZipSize();
            }

            // A file already on disk with the expected size and MD5 is installed without
            // downloading.
            if (this.checkFileMd5(path, fileSize, md5)) {
                downloading.set(false);
                verifyAndInstall();
            } else {
                BatchDownloadRequest.DownloadRequest request = new BatchDownloadRequest.DownloadRequest(downloadUrl, downloadInfo.path);
                downloader = new BatchDownloadRequest();

                // 支持断点续传
                File tmpFile = new File(path);
                if (tmpFile.exists()) {
                    long localSize = tmpFile.length();
                    // A partial file is resumed, and its share of the expected size sets the
                    // starting progress: 30 MB of 120 MB gives 25.
                    if (localSize < fileSize) {
                        int percent = (int) ((float)localSize / (float)fileSize * 100);
                        downloader.setProgress(percent, 100);
                        request.resumable = true;
                    }
                }

                downloader.setRequest(request);
                downloader.setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadStatus(DownloadItem item, int status) {
                        OfflineVoiceManager.this.onDownloadProgress(item, status);
                    }
                });

                int taskNet = TaskRegistry.getTaskPriority(taskId);
                // A task whose registered network value is above the current minNetType is removed
                // from the deferred list.
                if (taskNet != -1 && taskNet > minNetType) {
                    TaskRegistry.removeDeferred(taskId);
                }

                // A positive minNetType starts the download with that requirement. If the current
                // network type is below it, the flag is cleared and isDownloading returns false
                // while the task waits. Zero or less starts the download immediately.
                if (this.minNetType > 0) {
                    downloader.start(taskId, this.minNetType, InputCoreManager.getApplication());
                    if (InputCoreManager.networkType < this.minNetType) {
                        downloading.set(false);
                    }
                } else {
                    downloader.startDirect(taskId);
                }

            }
        }
    }

    private void onDownloadProgress(DownloadItem item, int status) {
        // Status 3 ends the transfer either way, so the flag is cleared before verifying or
        // retrying. Status 2 forwards progress.
        if (status == 3) {
            downloading.set(false);
            if (item.isFinished()) {
                verifyAndInstall();
            } else {
                this.onDownloadFailed(item);
            }
        } else if (status == 2) {
            this.notifyProgress(item.getProgress());
        }

    }

    /**
     * The MD5 is checked again here because this method is also reached straight from the status
     * callback after a transfer.
     */
    private void verifyAndInstall() {
        String path = downloadInfo.path;
        String md5 = downloadInfo.md5;
        long fileSize = downloadInfo.fileSize;

        if (downloadInfo.isSoInstallDelay == 1) {
            md5 = downloadInfo.v7.getZipMd5();
            fileSize = downloadInfo.v7.getZipSize();
        }
        //md5校验
        if (this.checkFileMd5(path, fileSize, md5)) {

            // The zip is unpacked into pluginDir. In delayed-so mode the unpacked so must match
            // the v7 size and MD5 before the version is saved. On a mismatch the so, the s_5 file
            // and the zip are deleted, so isInstalled stays false.
            if (new UnzipTask(downloadInfo.path, pluginDir).call()) {
                if (downloadInfo.isSoInstallDelay == 1) {
                    //检测so文件的md5
                    boolean fileEffect = false;
                    File soFile = new File(pluginDir, downloadInfo.v7.getSoName());
                    if (soFile.exists() && soFile.length() == downloadInfo.v7.getSoSize()) {
                        String md5ot = EmojiInitializer.md5String(EmojiInitializer.md5Data(soFile));
                        if (downloadInfo.v7.getSoMd5().equalsIgnoreCase(md5ot)) {
                            fileEffect = true;
                        }
                    }
                    if (fileEffect) {
                        this.saveVersion(downloadInfo.versionCode);
                        // NO_ERROR sent through notifyError signals completion with progress 100.
                        this.notifyError(IProcessListener.ErrorType.NO_ERROR);
                        cleanupAsync();
                    } else {
                        FileUtil.deleteFile(soFile);
                        FileUtil.deleteFile(getS5Path());
                        notifyError(IProcessListener.ErrorType.INSTALL_ERROR);
                        FileUtil.deleteFile(path);
                    }
                } else {
                    // Without the delayed so, a successful unzip is accepted without checking the
                    // unpacked files, and old files are not cleaned up.
                    this.saveVersion(downloadInfo.versionCode);
                    this.notifyError(IProcessListener.ErrorType.NO_ERROR);
                }

            } else {
                this.notifyError(IProcessListener.ErrorType.INSTALL_ERROR);
                FileUtil.deleteFile(path);
            }
        } else {
            this.notifyError(IProcessListener.ErrorType.INSTALL_ERROR);
            FileUtil.deleteFile(path);
        }
    }

    /**
     * Runs deleteOldFiles on the single-thread executor instead of the caller's thread.
     */
    public  void cleanupAsync() {
        ThreadPools.getSingleExecutor().submit(() -> {
            deleteOldFiles();
        });
    }

    private void deleteOldFiles() {
        try {
            // Also removes s_1 from the old external plugins directory. A
            // StoragePermissionException stops the cleanup without a report.
            String oldPluginDir = PathManager.getInstance().getGlobalExternalPath("/plugins/") + "com.baidu.input.plugin.kit.offlinevoicerec";
            String oldSoName = "s_1";

            File oldS5File = new File(oldPluginDir, oldSoName);
            FileUtil.deleteFile(oldS5File);

            for (String soName : legacyFileNames) {
                File soFile = new File(pluginDir, soName);
                FileUtil.deleteFile(soFile);
            }

        } catch (StoragePermissionException e) {

        }
    }

    /**
     * Returns true as soon as s_1 in the old external directory, or any legacyFileNames entry in
     * pluginDir, exists. A permission error counts as no old files.
     */
    public boolean hasOldFiles() {
        try {
            String oldPluginDir = PathManager.getInstance().getGlobalExternalPath("/plugins/") + "com.baidu.input.plugin.kit.offlinevoicerec";
            String oldSoName = "s_1";

            File oldS5File = new File(oldPluginDir, oldSoName);
            if (oldS5File.exists()) {
                return true;
            }
            for (String soName : legacyFileNames) {
                File soFile = new File(pluginDir, soName);
                if (soFile.exists()) {
                    return true;
                }
            }
            return false;
        } catch (StoragePermissionException e) {

            return false;
        }
    }

    private void onDownloadFailed(DownloadItem item) {
        // With minNetType 0 or more, the failure is retried through downloadFile, which counts
        // against the retry limit. Only a negative minNetType defers a task whose status is 2.
        if (this.minNetType >= 0) {
            this.downloadFile();
        } else {
            int currentStatus = item.getStatus();
            if (currentStatus == 2) {
                TaskRegistry.deferTaskAt(InputCoreManager.getApplication(), item, minNetType);
            }
        }
    }

    private void notifyProgress(int progress) {
        // Progress is forwarded only while downloading. 100 is lowered to 99 so that the listener
        // sees 100 only from notifyError.
        if (!downloading.get()) return;
        if (progress == 100) {
            progress = 99;
        }
        if (this.processListener != null) {
            this.processListener.onProcessChanged(IProcessListener.ErrorType.NO_ERROR, progress, this.storageLevel);
        }

    }

    private void notifyError(IProcessListener.ErrorType type) {
        // Every outcome, NO_ERROR included, clears the downloading flag and reports progress 100.
        downloading.set(false);
        if (this.processListener != null) {
            this.processListener.onProcessChanged(type, 100, this.storageLevel);
        }

    }

    private boolean checkFileMd5(String path, long fileSize, String md5) {
        File file = new File(path);
        // A size mismatch or a missing input core fails without hashing. Otherwise the input core
        // fills a 32-byte buffer for the file, which is compared with the expected MD5 under the
        // inputCore lock.
        if(file.length() != fileSize || null == InputCoreManager.inputCore) return false;
        boolean matches = false;
        synchronized (InputCoreManager.inputCore) {
            byte[] contentMd5Bytes = new byte[32];
            InputCoreManager.inputCore.PlCheckFileMD5(path, contentMd5Bytes);
            matches = ProgressAlertTask.hexEquals(contentMd5Bytes, md5);
        }
        return matches;
    }

    /**
     * Reached once the retries are used up. It deletes the download, reports FETCH_ERROR with
     * progress -1 and drops the listener, so later events go unreported until a new listener is
     * set.
     */
    private void handleFetchError() {
        if (OfflineVoiceManager.downloadInfo != null) {
            FileUtil.deleteFile(OfflineVoiceManager.downloadInfo.path);
        }

        if (this.processListener != null) {
            this.processListener.onProcessChanged(IProcessListener.ErrorType.FETCH_ERROR, -1, this.storageLevel);
            this.processListener = null;
        }

    }

    /**
     * The flag is cleared before cancelling, so requestDownload can start a new download straight
     * after. The listener is dropped.
     */
    public void cancelDownload() {
        downloading.set(false);
        if (this.processListener != null) {
            this.processListener = null;
        }

        if (this.downloader != null) {
            this.downloader.cancel();
        }

    }

    public boolean isDownloading() {
        return downloading.get();
    }

    public int getStorageLevel() {
        return this.storageLevel;
    }

    /**
     * Computed once per instance: more than 512 MB free gives 0, otherwise 1. For example, 600 MB
     * gives 0 and exactly 512 MB gives 1.
     */
    private int detectStorageLevel() {
        if (this.storageLevel != -1) return this.storageLevel;
        int threshold = 512;
        long leftSizeMb = StorageUtil.getAvailableBytes(InputCoreManager.getApplication()) / 1048576L;
        if (leftSizeMb > threshold) {
            this.storageLevel = 0;
        } else {
            this.storageLevel = 1;
        }

        return this.storageLevel;
    }

    /**
     * Returns 0 unless a download is flagged and the downloader reports that it is running.
     */
    public int getDownloadProgress() {
        int progress = 0;
        if (downloading.get() && this.downloader != null && this.downloader.isRunning()) {
            progress = this.downloader.getProgress();
        }

        return progress;
    }

    public void tryResumeDownload(boolean offlineVoicePluginState) {
        // Acts only on network type 4 and when the plugin is not installed. Leftover old files
        // always trigger a download; otherwise preference 28 and offlineVoicePluginState must both
        // be true. The listener is dropped first, so this download runs without reporting
        // progress.
        if (InputCoreManager.networkType != 4) {
            return;
        }
        if (isInstalled()) {
            return;
        }
        if (hasOldFiles()) {
            OfflineVoiceManager.getInstance().unregisterListener();
            OfflineVoiceManager.getInstance().requestDownload(4);
        } else {
            if (PrefsHolder.offlinePrefs.getBoolean(28, false)) {
                if (offlineVoicePluginState) {
                    OfflineVoiceManager.getInstance().unregisterListener();
                    OfflineVoiceManager.getInstance().requestDownload(4);
                }
            }
        }

    }
}

/*
 * Checks a cloud config for a newer emoji package, downloads it one at a time and installs it as a
 * folder named after its version under the private emoji directory. checkUpdate fetches the
 * version info on the main executor and hands a newer package to downloadPackage. The static
 * downloading flag, guarded by a class-level lock, stops concurrent calls from starting a second
 * download. The stored local version preference decides which folder every static path helper
 * resolves to, so writing that preference is what switches the app to the new package.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.emojis.data.emoji.Emoji;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmojiPkgDownloader {

    private static final String EMOJI_DIR = "emoji" + File.separator;
    private static final String EMOJI_ZIP_DIR = EMOJI_DIR + "emojizip";

    /**
     * Shared by all instances. It is true from just before a download is enqueued until its
     * listener finishes, either in onFailure or at the end of onSuccess.
     */
    public static AtomicBoolean downloading = new AtomicBoolean(false);

    private Cancellable downloadTask = null;

    /**
     * emoji检查更新，有新版本时下载
     */
    public void checkUpdate(final ResultSink<Boolean> callback) {
        // Nothing is reported to callback when the request fails, or when the response has no
        // package info or an empty version.
        requestVersion(new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleVersionResponse((ResponseBean<EmojiPkgInfo>) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            public void handleVersionResponse(ResponseBean<EmojiPkgInfo> response) {
                EmojiPkgInfo pkgInfo = response.data;
                if (pkgInfo == null) return;
                // 如果没有版本号,取消下载操作
                if (TextUtils.isEmpty(pkgInfo.version)) return;

                // 和本地版本比较
                if (!isNewerThanLocal(pkgInfo.version)) {
                    if (callback != null) callback.setResult(true);
                    return;
                }

                // 调用downloadPackage,不传进度回调
                downloadPackage(response.data, null, callback, response.version);
            }
        });
    }

    public void downloadPackage(final EmojiPkgInfo pkgInfo, ProgressListener progressListener, final ResultSink<Boolean> callback, final long timeStamp) {
        // A download already in progress counts as success for this caller. The check is repeated
        // under the lock so that two threads passing this first test cannot both start a download.
        if (downloading.get()) {
            if (callback != null) callback.setResult(true);
            return;
        }
        synchronized (EmojiPkgDownloader.class) {
            if (downloading.get()) {
                if (callback != null) callback.setResult(true);
                return;
            }
            if (pkgInfo == null || TextUtils.isEmpty(pkgInfo.version)) {
                if (callback != null) callback.setResult(false);
                return;
            }

            if (!isNewerThanLocal(pkgInfo.version)) {
                // 已经是最新版本了
                if (callback != null) callback.setResult(true);
                return;
            }

            final String versionDir = versionDir(pkgInfo.version);
            final String zipPath = PathManager.getInstance().getPrivateFilesPath(EMOJI_ZIP_DIR);

            // The package is downloaded to zipPath and checked against the given MD5. On success
            // it is copied into versionDir.
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(pkgInfo.file)
                    .setResumable(true)
                    .setResumable(true)
                    .setMd5(pkgInfo.md5)
                    .setTargetFile(new File(zipPath))
                    .setListener(new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(long current, long total, boolean isGzip) {
                            if (progressListener != null) {
                                progressListener.onProgress(current, total, isGzip);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // 如果有设置callback回调 返回false
                            if (callback != null) callback.setResult(false);
                            BaseFileUtils.delete(zipPath);
                            downloading.set(false);
                        }

                        @Override
                        public void onSuccess(DownloadManager.DownloadResult downloadResult) {
                            if (downloadResult.isSuccess()) {
                                // 移动解压后文件
                                if (!moveDir(new File(zipPath), new File(versionDir))) {
                                    BaseFileUtils.delete(versionDir);
                                    onFailure(-1, InputCoreManager.getApplication().getResources().getString(R.string.sug_loading_fail));
                                    return;
                                }
                                BaseFileUtils.delete(zipPath);
                                // 替换版本号
                                PrefsHolder.generalPrefs.putString(EmojiPrefKeys.localEmojiVersionKey, pkgInfo.version).apply();
                                // 初始化表情，重新load数据
                                EmojiIndexManager.getInstance().loadData();
                                // 加载关键词
                                if (InputCoreManager.inputCore != null) {
                                    // Both installs run while holding the input core's monitor, so
                                    // they do not interleave with other code that synchronizes on
                                    // it.
                                    synchronized (InputCoreManager.inputCore) {
                                        InputCoreManager.inputCore.PlKeywordEmoticonCellInstall(emojiKwdFile(), null, 0);
                                        InputCoreManager.inputCore.PlKeywordCellInstall(emojiVoiceKwdFile(), null, 0);
                                    }
                                }
                                // 记录已下载及更新时间
                                PrefsHolder.generalPrefs.putBoolean(EmojiPrefKeys.has8400DownloadEmojiKey, true).apply();
                                PrefsHolder.generalPrefs.putLong(EmojiPrefKeys.notiEmojiUpdateTimeKey, timeStamp).apply();
                            } else {
                                onFailure(-1, InputCoreManager.getApplication().getResources().getString(R.string.sug_loading_fail));
                                return;
                            }
                            if (callback != null) callback.setResult(true);
                            // The flag is cleared only after every install step, so a new download
                            // cannot start while files are still being copied or loaded.
                            downloading.set(false);
                        }
                    });
            downloading.set(true);
            downloadTask = DownloadManager.getInstance().download(request);
        }
    }

    public void requestVersion(Callback<ResponseBean<EmojiPkgInfo>> callback) {
        CloudApi.getSuggestConfig()
                .observeOn(ThreadPools.getMainExecutor())
                .subscribe(callback);
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.dispose();
        }
    }

    /**
     * Compares numeric codes from parseVersionCode. When no version is stored it falls back to the
     * EMOJI_300 default version. An equal version is not newer.
     */
    private boolean isNewerThanLocal(String version) {
        int localVersion = parseVersionCode(PrefsHolder.generalPrefs.getString(EmojiPrefKeys.localEmojiVersionKey, Emoji.EMOJI_300.getDefaultVersion()));
        return localVersion < parseVersionCode(version);
    }

    private boolean moveDir(File source, File target) {
        // Copies rather than moves. Success requires that the source exists and that the copy does
        // not return -1.
        return source.exists() && FileCopyUtils.copy(source, target) != -1;
    }

    private static String versionDir(String version) {
        String path = EMOJI_DIR + version;
        return PathManager.getInstance().getPrivateFilesPath(path);
    }

    /**
     * The preference is read on every call, so all the path helpers below follow the stored
     * version as soon as it changes.
     */
    public static String currentEmojiDir() {
        String version = PrefsHolder.generalPrefs.getString(EmojiPrefKeys.localEmojiVersionKey, Emoji.EMOJI_300.getDefaultVersion());
        String path = EMOJI_DIR + version;
        return PathManager.getInstance().getPrivateFilesPath(path);
    }

    public static String emojiListFile() {
        return currentEmojiDir() + File.separator + "emoji";
    }

    public static String emojiPngFile(String name) {
        return currentEmojiDir() + File.separator + "emojipngs" + File.separator + name;
    }

    public static String emojiKwdFile() {
        return currentEmojiDir() + File.separator + "emoji.kwd";
    }

    public static String emojiVoiceKwdFile() {
        return currentEmojiDir() + File.separator + "emoji_voice.kwd";
    }

    public static String emojiGroupFile() {
        return currentEmojiDir() + File.separator + "emojigroup";
    }

    /**
     * Uses only the first two dot-separated parts, weighting the first by 10 and the second by 1.
     * For example, "3.5.1" gives 3*10 + 5 = 35 and "2" gives 20. Null or empty input gives 0, and
     * a non-numeric part throws NumberFormatException.
     */
    public static int parseVersionCode(String version) {
        if (TextUtils.isEmpty(version)) return 0;
        int code = 0;
        String[] segs = version.split("\\.");
        int length = segs.length > 2 ? 2 : segs.length;

        double temp = 0;
        for (int i = 0; i < length; i++) {
            temp = temp + Integer.parseInt(segs[i]) * Math.pow(10, 1 - i);
            code = (int) temp;
        }
        return code;
    }
}

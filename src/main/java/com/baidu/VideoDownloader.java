package com.baidu;

import android.os.Looper;

import com.baidu.input.manager.DiskCacheManager;

import java.io.File;

/**
 * Downloads a video into a folder (kept there under the URL's key) and reports its path on the
 * main thread, or null when it cannot be had.
 */
public class VideoDownloader {
    private final DiskCacheManager cache;

    public VideoDownloader(File directory) {
        cache = new DiskCacheManager(new DiskCacheManager.CacheConfig.CacheConfigBuilder()
                .setDirectory(directory).build());
    }

    public void download(String url, final DownloadTask.DownloadCallback callback) {
        String key = DiskCacheManager.CacheKeyGenerator.generateKey(url) + ".mp4";
        cache.loadAsync(new DiskCacheManager.CacheRequest.CacheRequestBuilder(url, key).build(),
                DiskCacheManager.CacheCallbackHolder.create(new DiskCacheManager.CacheListener() {
                    @Override
                    public void onResult(String key, File file) {
                        cache.close();
                        callback.onDownloaded(file == null ? null : file.getAbsolutePath());
                    }
                }, Looper.getMainLooper()));
    }
}

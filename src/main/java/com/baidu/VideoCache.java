/*
 * Keeps one disk cache for skin videos, shared by all callers, in the app's private external cache
 * directory skin_video, created lazily through double-checked locking on a volatile field. Each
 * URL is turned into a cache key by the same CacheKeyGenerator, so fetch and remove address the
 * same entry. release closes the cache and clears the singleton, so the next getInstance builds a
 * fresh one.
 */
package com.baidu;

import android.os.Looper;

import com.baidu.input.manager.DiskCacheManager;

import java.io.File;

public class VideoCache {
   private DiskCacheManager diskCache;
   private DiskCacheManager.CacheKeyGenerator keyGenerator;
   private static volatile VideoCache instance;

   private VideoCache() {
      if (this.diskCache == null) {
         File cacheDir = PathManager.getInstance().getPrivateExternalCacheFile("skin_video");
         DiskCacheManager.CacheConfig config = (new DiskCacheManager.CacheConfig.CacheConfigBuilder()).setDirectory(cacheDir).build();
         this.diskCache = new DiskCacheManager(config);
         this.keyGenerator = new DiskCacheManager.CacheKeyGenerator();
      }

   }

   public static VideoCache getInstance() {
      if (instance == null) {
         synchronized(VideoCache.class) {
            if (instance == null) {
               instance = new VideoCache();
            }
         }
      }

      return instance;
   }

   /**
    * Results reach the listener through a holder bound to the main looper; the holder is returned,
    * and async chooses loadAsync over load. A reference kept after release throws
    * IllegalStateException.
    */
   public DiskCacheManager.CacheListener fetch(String url, DiskCacheManager.CacheListener listener, boolean async) {
      if (this.diskCache == null) {
         throw new IllegalStateException("Disk Cache Manager is null");
      } else {
         String key = this.keyGenerator.generate(url);
         DiskCacheManager.CacheRequest request = (new DiskCacheManager.CacheRequest.CacheRequestBuilder(url, key)).build();
         DiskCacheManager.CacheCallbackHolder holder = DiskCacheManager.CacheCallbackHolder.create(listener, Looper.getMainLooper());
         if (async) {
            this.diskCache.loadAsync(request, holder);
         } else {
            this.diskCache.load(request, holder);
         }

         return holder;
      }
   }

   public void remove(String url, DiskCacheManager.CacheListener listener) {
      if (this.diskCache == null) {
         throw new IllegalStateException("Disk Cache Manager is null");
      } else {
         String key = this.keyGenerator.generate(url);
         this.diskCache.remove(key, listener);
      }
   }

   public void release() {
      if (this.diskCache != null) {
         this.diskCache.close();
         this.diskCache = null;
      }

      instance = null;
   }
}

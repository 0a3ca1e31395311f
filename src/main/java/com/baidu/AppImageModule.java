/*
 * Glide module setup that gives images a 250 MB disk cache, named image_cache, in the app's
 * internal cache directory, and makes network URLs load through the library's HttpGlideUrlLoader.
 */
package com.baidu;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@SuppressWarnings({"CheckResult", "deprecation"})
public class AppImageModule extends AppGlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // 1024 * 1024 * 250 = 262,144,000 bytes, which stays well inside int range.
    int diskCacheSizeBytes = 1024 * 1024 * 250; //250 MB
    builder.setDiskCache(
        new InternalCacheDiskCacheFactory(context, "image_cache", diskCacheSizeBytes));

  }

  @Override
  public void registerComponents(Context context, Glide imageLoader,
      Registry registry) {
    // replace drops any loaders already registered for GlideUrl to InputStream, so this factory
    // becomes the loader for that pair.
    registry.replace(GlideUrl.class, InputStream.class,
        new HttpGlideUrlLoader.Factory());
  }
}

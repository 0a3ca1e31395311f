package com.baidu;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;

@SuppressWarnings({"CheckResult", "deprecation"})
public class AppImageModule extends dni {

  @Override
  public void a(Context context, dfm builder) {
    // 1024 * 1024 * 250 = 262,144,000 bytes, stored under the name "image_cache".
    int diskCacheSizeBytes = 1024 * 1024 * 250; //250 MB
    builder.a(
        new djj(context, "image_cache", diskCacheSizeBytes));

  }

  @Override
  public void a(Context context, dfl imageLoader,
      Registry registry) {
    registry.b(djy.class, InputStream.class,
        new dgb.a());
  }
}

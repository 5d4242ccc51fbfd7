// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core;

import android.content.Context;

import com.ctrip.android.asyncimageloader.core.listener.ImageLoaderCallback;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/** The library's configuration, plus the callback told about each download. */
public final class ImageLoaderConfiguration {

  final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;
  final ImageLoaderCallback callback;

  private ImageLoaderConfiguration(Builder builder) {
    configuration = builder.builder.build();
    callback = builder.callback;
  }

  public static class Builder {

    private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
    private ImageLoaderCallback callback;

    public Builder(Context context) {
      builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
    }

    public Builder threadPriority(int threadPriority) {
      builder.threadPriority(threadPriority);
      return this;
    }

    public Builder memoryCache(MemoryCache memoryCache) {
      builder.memoryCache(memoryCache);
      return this;
    }

    public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
      builder.defaultDisplayImageOptions(options.options);
      return this;
    }

    public Builder denyCacheImageMultipleSizesInMemory() {
      builder.denyCacheImageMultipleSizesInMemory();
      return this;
    }

    public Builder diskCache(DiskCache diskCache) {
      builder.diskCache(diskCache);
      return this;
    }

    /** Same as the library's diskCacheFileNameGenerator. */
    public Builder discCacheFileNameGenerator(FileNameGenerator generator) {
      builder.diskCacheFileNameGenerator(generator);
      return this;
    }

    public Builder setImageLoaderCallback(ImageLoaderCallback callback) {
      this.callback = callback;
      return this;
    }

    public ImageLoaderConfiguration build() {
      return new ImageLoaderConfiguration(this);
    }
  }
}

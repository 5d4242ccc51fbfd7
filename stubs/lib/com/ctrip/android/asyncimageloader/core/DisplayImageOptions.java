// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;

import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Map;

/** The library's display options, plus extra data reported with each download. */
public final class DisplayImageOptions {

  final com.nostra13.universalimageloader.core.DisplayImageOptions options;
  final Map<String, String> ubtMapData;

  private DisplayImageOptions(Builder builder) {
    options = builder.builder.build();
    ubtMapData = builder.ubtMapData;
  }

  public static class Builder {

    private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
    private Map<String, String> ubtMapData;

    /** Same as {@link #showImageOnLoading(int)}. */
    public Builder showStubImage(int imageRes) {
      builder.showImageOnLoading(imageRes);
      return this;
    }

    public Builder showImageOnLoading(int imageRes) {
      builder.showImageOnLoading(imageRes);
      return this;
    }

    public Builder showImageForEmptyUri(int imageRes) {
      builder.showImageForEmptyUri(imageRes);
      return this;
    }

    public Builder showImageOnFail(int imageRes) {
      builder.showImageOnFail(imageRes);
      return this;
    }

    public Builder cacheInMemory(boolean cacheInMemory) {
      builder.cacheInMemory(cacheInMemory);
      return this;
    }

    /** Same as {@link #cacheOnDisk(boolean)}. */
    public Builder cacheOnDisc(boolean cacheOnDisc) {
      builder.cacheOnDisk(cacheOnDisc);
      return this;
    }

    public Builder cacheOnDisk(boolean cacheOnDisk) {
      builder.cacheOnDisk(cacheOnDisk);
      return this;
    }

    public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
      builder.bitmapConfig(bitmapConfig);
      return this;
    }

    public Builder imageScaleType(ImageScaleType imageScaleType) {
      builder.imageScaleType(imageScaleType.toLibrary());
      return this;
    }

    public Builder displayer(BitmapDisplayer displayer) {
      builder.displayer(displayer);
      return this;
    }

    /** Extra data reported with the downloads made with these options. */
    public Builder setUbtMapData(Map<String, String> ubtMapData) {
      this.ubtMapData = ubtMapData;
      return this;
    }

    public DisplayImageOptions build() {
      return new DisplayImageOptions(this);
    }
  }
}

// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

  private StorageUtils() {}

  public static File getCacheDirectory(Context context) {
    return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
  }

  public static File getOwnCacheDirectory(Context context, String cacheDir) {
    return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir);
  }
}

// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core.listener;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;

import java.util.Map;

/** Told about each image fetched from the network: time taken (ms), size, outcome. */
public interface ImageLoaderCallback {

  void onCallback(
      long consumeTime,
      boolean isWebp,
      String url,
      int fileSize,
      boolean success,
      FailReason failReason,
      Map<String, String> ubtExtraData);
}

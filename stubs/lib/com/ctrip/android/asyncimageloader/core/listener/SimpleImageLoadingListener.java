// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {

  @Override
  public void onLoadingStarted(String imageUri, View view) {}

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

  @Override
  public void onLoadingCancelled(String imageUri, View view) {}
}

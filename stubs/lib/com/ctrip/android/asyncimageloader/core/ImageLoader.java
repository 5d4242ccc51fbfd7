// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoaderCallback;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * The library's image loader (pause, resume, clearMemoryCache, getDiskCache come from it), taking this
 * package's options and listeners, and telling the configured {@link ImageLoaderCallback} about each image
 * fetched from the network.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

  private static volatile ImageLoader instance;

  private ImageLoaderCallback callback;
  private volatile boolean webpSwitch;

  protected ImageLoader() {}

  public static ImageLoader getInstance() {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader();
        }
      }
    }
    return instance;
  }

  public synchronized void init(ImageLoaderConfiguration configuration) {
    callback = configuration.callback;
    init(configuration.configuration);
  }

  /** Whether WebP images are asked for; the library decodes whatever format the server sends. */
  public void setWebpSwitch(boolean on) {
    webpSwitch = on;
  }

  @Override
  public void displayImage(String uri, ImageView imageView) {
    displayImage(uri, imageView, (DisplayImageOptions) null, (ImageLoadingListener) null);
  }

  public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
    displayImage(uri, imageView, options, null);
  }

  public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
    displayImage(uri, imageView, null, listener);
  }

  public void displayImage(
      String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
    displayImage(
        uri,
        imageView,
        options == null ? null : options.options,
        new Relay(listener, options == null ? null : options.ubtMapData));
  }

  /** Hands the library's events on to this package's listener and reports downloads. */
  private class Relay implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    private final ImageLoadingListener listener;
    private final Map<String, String> ubtMapData;
    private long start;
    private boolean fromNetwork;

    Relay(ImageLoadingListener listener, Map<String, String> ubtMapData) {
      this.listener = listener;
      this.ubtMapData = ubtMapData;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
      start = System.currentTimeMillis();
      File cached = cachedFile(imageUri);
      fromNetwork = imageUri != null && imageUri.startsWith("http") && (cached == null || !cached.exists());
      if (listener != null) {
        listener.onLoadingStarted(imageUri, view);
      }
    }

    @Override
    public void onLoadingFailed(
        String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
      FailReason failReason = new FailReason(reason.getType(), reason.getCause());
      if (listener != null) {
        listener.onLoadingFailed(imageUri, view, failReason);
      }
      report(imageUri, false, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (listener != null) {
        listener.onLoadingComplete(imageUri, view, loadedImage);
      }
      report(imageUri, true, null);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
      if (listener != null) {
        listener.onLoadingCancelled(imageUri, view);
      }
    }

    private void report(String imageUri, boolean success, FailReason failReason) {
      ImageLoaderCallback cb = callback;
      if (cb == null || !fromNetwork) {
        return;
      }
      File file = cachedFile(imageUri);
      int size = file != null && file.exists() ? (int) file.length() : 0;
      boolean isWebp = imageUri.toLowerCase(Locale.ROOT).contains(".webp");
      cb.onCallback(System.currentTimeMillis() - start, isWebp, imageUri, size, success, failReason, ubtMapData);
    }
  }

  private File cachedFile(String uri) {
    try {
      return uri == null ? null : getDiskCache().get(uri);
    } catch (RuntimeException e) {
      return null;
    }
  }
}

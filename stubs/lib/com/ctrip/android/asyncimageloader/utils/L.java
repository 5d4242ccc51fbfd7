// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.utils;

public final class L {

  private L() {}

  public static void enableLogging() {
    com.nostra13.universalimageloader.utils.L.writeLogs(true);
  }
}

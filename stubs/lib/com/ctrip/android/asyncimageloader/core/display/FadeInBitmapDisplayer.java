// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core.display;

public class FadeInBitmapDisplayer
    extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {

  public FadeInBitmapDisplayer(int durationMillis) {
    super(durationMillis);
  }
}

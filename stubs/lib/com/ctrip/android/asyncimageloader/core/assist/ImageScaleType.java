// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core.assist;

public enum ImageScaleType {
  IN_SAMPLE_INT;

  /** The library's scale type of the same name. */
  public com.nostra13.universalimageloader.core.assist.ImageScaleType toLibrary() {
    return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
  }
}

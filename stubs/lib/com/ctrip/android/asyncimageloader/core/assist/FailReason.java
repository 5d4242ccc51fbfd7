// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

  public FailReason(FailType type, Throwable cause) {
    super(type, cause);
  }
}

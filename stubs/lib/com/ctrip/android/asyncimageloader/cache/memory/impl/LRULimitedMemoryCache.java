// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.cache.memory.impl;

public class LRULimitedMemoryCache
    extends com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache {

  public LRULimitedMemoryCache(int maxSize) {
    super(maxSize);
  }
}

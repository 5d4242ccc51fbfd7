// Stand-in for the maker's async image loader (a Universal-Image-Loader fork): hands on to universal-image-loader 1.9.5.
package com.ctrip.android.asyncimageloader.cache.disc.naming;

public class Md5FileNameGenerator
    extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {}

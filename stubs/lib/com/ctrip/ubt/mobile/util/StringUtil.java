// Stand-in for the maker's analytics SDK (UBT): its string helper.
package com.ctrip.ubt.mobile.util;

public class StringUtil {

  public static boolean emptyOrNull(String s) {
    return s == null || s.length() == 0;
  }
}

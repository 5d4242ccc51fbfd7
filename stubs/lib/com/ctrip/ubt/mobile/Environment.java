// Stand-in for the maker's analytics SDK (UBT): the environment its events are reported to.
package com.ctrip.ubt.mobile;

public enum Environment {
  DEV,
  PRD
}

// Stand-in for the maker's analytics SDK (UBT): a trace made by traceWithCode, filled and then sent.
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.HashMap;
import java.util.Map;

public class UBTObject {

  private final String code;
  private final Map<String, String> data = new HashMap<>();
  private short priority;

  public UBTObject(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public void attachData(Map<String, String> dataMap) {
    if (dataMap != null) {
      data.putAll(dataMap);
    }
  }

  public void setPriority(short priority) {
    this.priority = priority;
  }

  public short getPriority() {
    return priority;
  }

  /** Records the trace with the data attached so far. */
  public void sendData() {
    UBTMobileAgent.getInstance().trace(code, new HashMap<>(data));
  }
}

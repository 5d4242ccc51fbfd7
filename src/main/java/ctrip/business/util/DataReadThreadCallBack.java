/*
 * Callback that DataReadThread invokes once per response it delivers, timeout errors included.
 */
package ctrip.business.util;

import ctrip.business.viewmodel.ResponseModel;

public abstract class DataReadThreadCallBack {
  
  public DataReadThreadCallBack() {}
  
  public abstract void onBusinessFinish(ResponseModel responseModel);
  
}

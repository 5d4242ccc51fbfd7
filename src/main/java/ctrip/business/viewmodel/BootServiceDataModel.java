package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/**
 * Start-up service data: the app update answer (GetAppUpdateInfo) and the server time at boot.
 */
public class BootServiceDataModel extends ViewModel {
    /** Server time at boot, "yyyyMMddHHmmss". */
    public String localDateTime = "";
    public boolean isNeedUpdate = false;
    public boolean isForceUpdate = false;
    public boolean isDiffUpdate = false;
    public boolean closeWifiUpdate = false;
    public String updateURL = "";
    public String remarkTitle = "";
    public String updateRemark = "";
    public String serverVersion = "";
    public String disPlayVersion = "";
    public String displayImageUrl = "";
    public String packageName = "";
    public String packageSize = "";
    public String patchSize = "";
    public String integratedPKGMD5 = "";
    public String differencePKGMD5 = "";
    public String percentOfNewVersion = "";
    public String specialMessage = "";
    public String reserverdFiled1 = "";
    public String reserverdFiled2 = "";
}

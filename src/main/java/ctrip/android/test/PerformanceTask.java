/*
 * Takes one snapshot of the app's resource use and sends it through CtripPerformanceTestManager.
 * The snapshot covers CPU, battery, heap and dirty memory, PSS, network traffic and network type,
 * together with client and build identifiers. Each run builds a fresh object, so the task can be
 * run repeatedly.
 */
package ctrip.android.test;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.android.crunner.performance.utils.BatteryUtil;
import ctrip.android.crunner.performance.utils.CpuUtil;
import ctrip.android.crunner.performance.utils.MemoryUtil;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.NetworkStateUtil;

import org.json.JSONObject;

public class PerformanceTask implements Runnable{

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        // Everything sits in one try. An exception from any reading prints its trace and drops the
        // whole snapshot, so nothing is sent for that run.
        try {
            Application mContext = CtripBaseApplication.getInstance();
            PackageManager manger = mContext.getPackageManager();
            PackageInfo info = manger.getPackageInfo(mContext.getPackageName(), 0);
            jsonObject.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
            jsonObject.put("SystemCode",32);
            jsonObject.put("ClientVersion", BusinessCommonParameter.VERSION);
            // This holds the integer versionCode, while CollectPerformance reports versionName.
            jsonObject.put("ClientDisplayVersion", info.versionCode);
            jsonObject.put("DeviceType", android.os.Build.MODEL);
            jsonObject.put("OSVersion",android.os.Build.VERSION.SDK_INT);
            jsonObject.put("CPU", CpuUtil.getMyProcessCpuUsage());
            jsonObject.put("Battery", BatteryUtil.getCurrentBattery(mContext));
            // Only element 0 of each heap array and element 2 of the PSS array are reported. From
            // privDirty, element 0 goes to DalvikPrivateDirty and element 1 to NativePrivateDirty.
            jsonObject.put("NativeHeap", MemoryUtil.getNativeHeap()[0]);
            jsonObject.put("DalvikHeap", MemoryUtil.getDalvikHeap()[0]);
            long[] privDirty = MemoryUtil.getPrivDirty(mContext);
            jsonObject.put("NativePrivateDirty", privDirty[1]);
            jsonObject.put("DalvikPrivateDirty", privDirty[0]);
            jsonObject.put("memory", MemoryUtil.getPss(mContext)[2]);
            // This task never calls initNetValue, so it does not reset these counters between its
            // runs.
            jsonObject.put("NetflowInMobile", NetFlowUtil.get_r_add_mobile());
            jsonObject.put("NetflowOutMobile", NetFlowUtil.get_t_add_mobile());
            jsonObject.put("NetflowInWifi", NetFlowUtil.get_r_add_wifi());
            jsonObject.put("NetflowOutWifi", NetFlowUtil.get_t_add_wifi());
            jsonObject.put("NetworkType", NetworkStateUtil.getNetworkTypeInfo());
            jsonObject.put("BuildID", AppEnvTypeUtil.getBuildTime(mContext));
            CtripPerformanceTestManager.getInstance().sendPerformanceData(jsonObject);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}

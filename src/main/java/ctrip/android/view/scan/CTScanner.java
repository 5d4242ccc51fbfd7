/*
 * Starts a card scan from an activity and routes the result back. Each instance registers itself
 * in a static map under a time-based id. scanFromCamera resolves the scan activity through Bus and
 * passes the id and parameters as extras; that activity later looks the instance up with
 * findInstance and calls finishComplete or finishCancel. Both finish methods, and a failed launch,
 * delete the temp folder and drop the map entry; only the finish methods invoke the callback.
 */
package ctrip.android.view.scan;

import android.app.Activity;
import android.content.Intent;

import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 调用协助类
 */
public class CTScanner {
    public final static String EXTRA_SCAN_MANAGER_ID = "ScanManagerID"; //scanner管理id
    public final static String EXTRA_BUSINESS_CODE = "BusinessCode"; //业务ID
    public final static String EXTRA_PASSENGER_CARD_SCAN = "CommonPassengerCardScan"; //passenger card scan需要的参数
    public final static String EXTRA_DEFAULT_CARD_TYPE = "DefaultCardType";
    public final static String EXTRA_NEED_IMG_SELECT = "NeedImgSelect";
    public final static String EXTRA_PASSENGER_ID = "PassengerID";
    public final static String EXTRA_IMAGE_PATH = "ImagePath";

    public final static String EXTRA_SCANNER_UI = "ScannerUI";

    //所有正在使用的scanner
    private static HashMap<String, CTScanner> instances = new HashMap<>();

    //scan管理id
    private String id;
    //发起扫描的activity
    private Activity activity;
    //回调
    private CTScanResultCallback callback;

    public CTScanner(Activity act) {
        activity = act;
        // Two instances made in the same millisecond get the same id, and the later put replaces
        // the earlier entry.
        id = Long.toString(System.currentTimeMillis());
        //存入map
        CTScanner.instances.put(id, this);
    }


    /**
     * Stores the callback first so the finish methods can reach it.
     */
    public void scanFromCamera(CTScanParamsModel paramsModel, CTScanResultCallback callback) {
        this.callback = callback;
        Class cls = null;
        if (activity != null) {
            //参数
            if (paramsModel == null) {
                // A null model means PASSPORT, DEFAULT UI and image selection on.
                paramsModel = new CTScanParamsModel();
            }
            CTScanParamsModel.CTScannerUI scannerUI = paramsModel.getScannerUI();
            if (scannerUI == null) {
                scannerUI = CTScanParamsModel.CTScannerUI.DEFAULT;
            }
            // Only FOR_CRUISE with a non-empty image path uses the library activity; every other
            // case uses the camera activity.
            switch (scannerUI) {
                case FOR_CRUISE:
                    if (!StringUtil.emptyOrNull(paramsModel.getImagePath())) {
                        cls = (Class) Bus.callData(activity, "myctrip/getActivityFromLibrary");
                    } else {
                        cls = (Class) Bus.callData(activity, "myctrip/getActivityFromCamera");
                    }
                    break;
                default:
                    cls = (Class) Bus.callData(activity, "myctrip/getActivityFromCamera");
            }

            // When Bus yields no class nothing is launched, and the cleanup below runs without
            // calling the callback.
            if (cls != null) {
                //action log日志
                Map<String, Object> p = new HashMap<String, Object>();
                p.put("BizCode", paramsModel.getBizCode());
                CtripActionLogUtil.logTrace("o_card_scanner", p);
                //跳转
                Intent intent = new Intent(activity, cls);
                //需要的参数
                intent.putExtra(CTScanner.EXTRA_PASSENGER_CARD_SCAN, true);
                intent.putExtra(CTScanner.EXTRA_SCAN_MANAGER_ID, this.id);
                intent.putExtra(CTScanner.EXTRA_BUSINESS_CODE, paramsModel.getBizCode());
                // Sends the int value, so PASSPORT becomes 1.
                intent.putExtra(CTScanner.EXTRA_DEFAULT_CARD_TYPE, paramsModel.getDefaultCardType().getValue());
                // Sends the constant name, for example FOR_CRUISE, not the getName() value.
                intent.putExtra(CTScanner.EXTRA_SCANNER_UI, scannerUI.name());
                intent.putExtra(CTScanner.EXTRA_NEED_IMG_SELECT, paramsModel.isNeedImgSelect());
                intent.putExtra(CTScanner.EXTRA_IMAGE_PATH, paramsModel.getImagePath());
                activity.startActivity(intent);
            }
        }
        // Also true when the activity is null, since cls stays null.
        if (cls == null) {
            cleanUp();
        }
    }
    //清理数据
    private void cleanUp() {
        // The folder is FileUtil.FOLDER followed by "scanTemp" and the id, so id 12345 gives a
        // folder ending in scanTemp12345.
        String tempFolder = getTempFolderPath();
        File f = new File(tempFolder);
        if (f.exists()) {
            FileUtil.deleteFolderAndFile(new File(tempFolder));
        }
        // After removal findInstance returns null for this id.
        CTScanner.instances.remove(this.id);
    }
    //临时文件夹
    private String getTempFolderPath() {
        return FileUtil.FOLDER + "scanTemp" + this.id;
    }
    //查询id
    public static CTScanner findInstance(String tID) {
        // Returns null for an unknown id or one already cleaned up.
        return CTScanner.instances.get(tID);
    }
    //处理完毕
    public void finishComplete(CTScanResultModel resultModel) {
        // Cleanup runs before the callback, so the temp folder is gone and the entry removed when
        // onComplete is called.
        cleanUp();
        if (callback != null) {
            callback.onComplete(resultModel);
        }
    }
    //取消处理
    public void finishCancel() {
        // Same order as finishComplete: cleanup first, then onCancel.
        cleanUp();
        if (callback != null) {
            callback.onCancel();
        }
    }
}

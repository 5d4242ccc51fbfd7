/*
 * Asks the hybrid package service which web packages need updating and starts downloading them.
 * createRequest builds the request from the version config bundled in the APK and the local
 * download history, sendHybridPackageListRequest sends it through Sender, and requestH5PackageList
 * stores the returned package models in the database before signalling its caller. Callers then
 * read the pending list back from H5DBUtil and hand it to H5DownloadManager; the response itself
 * is not passed on. When nothing is pending, a main-thread Handler reruns the whole flow after ten
 * minutes. The env and max data version read from the APK are cached in static fields across runs.
 */
package ctrip.android.view.h5.pkg;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.service.H5PackageServiceRequestV2;
import ctrip.android.view.h5.service.H5PackageServiceResponse;
import ctrip.android.view.h5.service.H5RequestPackageModel;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Request ServerData and Interfaces.
 */
public class H5PackageManager {

    /**
     * Keys removed from the APK config JSON in createRequest; the keys left behind are read as
     * product names mapped to package ids.
     */
    private static final String kWebappOriginalMaxDataVersion = "maxDataVersiond";
    private static final String kWebappOriginalEnv = "envd";
    
    /**
     * 延时请求最新包列表
     */
    public static void requestPackageListAfterDelay() {
        // Removing the pending runnable first keeps at most one run scheduled. Each call restarts
        // a 10*60*1000 = 600000 ms (ten minute) wait instead of stacking runs.
        try {
            mHandler.removeCallbacks(delayTaskRunnable);
            mHandler.postDelayed(delayTaskRunnable, 10*60*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so the delayed refresh starts on the main thread; the network call
     * it makes finishes through Sender callbacks.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Runnable delayTaskRunnable = new Runnable() {

        @Override
        public void run() {
            // If this refresh again finds nothing pending, it calls requestPackageListAfterDelay.
            // The flow therefore repeats every ten minutes while the pending list stays empty.
            requestAndDownloadH5PackageListForAppStart();
            LogUtil.logMetrics("o_delay_update_packages", 1, null);
        }
    };

    /**
     * Filled from the APK config on the first createRequest that finds each key; later calls skip
     * parsing while these hold a non-empty value and a non-zero number.
     */
    private static String currentEnvInApp = "";
    private static Integer currentMaxDataVersionInApp = Integer.valueOf(0);

    private static CtripBusinessBean createRequest(Boolean pForceFullPackage) {
        H5PackageServiceRequestV2 request = new H5PackageServiceRequestV2();
        // A forced request sets both versions to 0 and sends no buildId, env or package list.
        if (pForceFullPackage) {
            request.dataVersion = 0;
            request.originalDataVersion = 0;
        } else {
            // 初始化request
            request.dataVersion = 0;
            request.buildId = AppEnvTypeUtil.getPackageBuildID();
            // When the APK has no config, the request goes out with only dataVersion and buildId
            // set.
            JSONObject configJsonObject = H5DBUtil.getVersionConfigJSONFromAPK();
            if (configJsonObject != null) {
                // 解析APK相关信息的env和originalDataVersion等字段
                {
                    if (StringUtil.emptyOrNull(currentEnvInApp) && configJsonObject.containsKey(kWebappOriginalEnv)){ // 解析Env
                        currentEnvInApp = configJsonObject.getString(kWebappOriginalEnv);
                        // Removing the key keeps the loop below from treating it as a product
                        // name.
                        configJsonObject.remove(kWebappOriginalEnv);
                    }

                    if (currentMaxDataVersionInApp == 0 && configJsonObject.containsKey(kWebappOriginalMaxDataVersion)) { // 解析maxDataVersion
                        currentMaxDataVersionInApp = configJsonObject.getInteger(kWebappOriginalMaxDataVersion);
                        configJsonObject.remove(kWebappOriginalMaxDataVersion);
                    }

                    request.envCode = currentEnvInApp;
                    request.originalDataVersion = currentMaxDataVersionInApp;
                }

                ArrayList<H5RequestPackageModel> requestList = new ArrayList<H5RequestPackageModel>();
                // 除去env和maxversion后剩下的应该是每个包的第一个packageId。
                Set<String> allIDKeys = configJsonObject.keySet();
                if (allIDKeys != null) {
                    // History can hold several rows per product. This keeps the row with the
                    // largest numeric pkgId for each productName, matched case-sensitively; for
                    // example rows with pkgId "12" and "15" for one product leave only "15".
                    ArrayList<H5DownloadedPackageModel> tmpDownloadedPackageModels = H5DBUtil.getAllDownloadedHistoryModelList();
                    HashMap<String, H5DownloadedPackageModel> downloadMap = new HashMap<String, H5DownloadedPackageModel>();
                    for (int i = 0; i < tmpDownloadedPackageModels.size(); i++) {
						H5DownloadedPackageModel model = tmpDownloadedPackageModels.get(i);
						H5DownloadedPackageModel tModel = downloadMap.get(model.productName);
                		if(tModel == null || StringUtil.toInt(model.pkgId) > StringUtil.toInt(tModel.pkgId)) {
                			downloadMap.put(model.productName, model);
                		}
					}
                    Collection<H5DownloadedPackageModel> tDownloadedPackageModels = downloadMap.values();
                    ArrayList<H5DownloadedPackageModel> downloadedPackageModels = new ArrayList<H5DownloadedPackageModel>(tDownloadedPackageModels);
                    // 根据keys遍历读取每个请求的packageId。因为apk里面的是每个请求包最早的packageId。所以只要按照这个id，找到对应的本地保存
                    // 的模型，和代码里的相应megaData对比。找出是否已经更新了一次packageId。如果更新过了，那么请求中的sourceId就应该是更新后的。
                    for (Iterator i = allIDKeys.iterator(); i.hasNext();) {
                        String aKey = (String) i.next();
                        String value = configJsonObject.getString(aKey);
                        H5RequestPackageModel rModel = new H5RequestPackageModel();
                        rModel.packageInfoID = StringUtil.toInt(value);
                        rModel.productName   = aKey;
                        for (int j = 0; j < downloadedPackageModels.size(); j++) {
                            H5DownloadedPackageModel model = downloadedPackageModels.get(j);
                            if (aKey.equalsIgnoreCase(model.productName)) {
                                rModel.newestPackageInfoID = StringUtil.toInt(model.pkgId);
                                downloadedPackageModels.remove(j--); // 将详细信息根据producrName取出后，移除掉。
                                break;
                            }
                        }
                        // 最终保证下newestPackageInfoID>=packageInfoID
                        if (rModel.newestPackageInfoID < rModel.packageInfoID) {
                            rModel.newestPackageInfoID =  rModel.packageInfoID;
                        }

                        requestList.add(rModel);
                    }

                    // 如果有本地下载过，APK里面没有的包，也要加到列表里去。packageID传0
                    if(downloadedPackageModels!= null) {
                        for (int i = 0; i < downloadedPackageModels.size(); i++) {
                            H5DownloadedPackageModel model = downloadedPackageModels.get(i);
                            H5RequestPackageModel rModel = new H5RequestPackageModel();
                            rModel.packageInfoID = 0;
                            rModel.newestPackageInfoID = StringUtil.toInt(model.pkgId);
                            rModel.productName       = model.productName;
                            requestList.add(rModel);
                        }
                    }
                }

                request.requestList = requestList;
            }
        }
        return request;
    }

    /**
     * block is called without a null check, so it must be non-null. Both branches pass it a null
     * response; on success the results can be read only through H5DBUtil.
     */
    private static void requestH5PackageList(final Boolean pForceFullPackage, final CallBack block) {
        // 发起增量包查询 CTRIP的H5增量更新包
        sendHybridPackageListRequest(pForceFullPackage, new CallBack() {

            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String errorMsg) {
                // An empty model list still counts as success, so it is saved and block gets a
                // null error.
                if (errorMsg == null && response != null && response.hybridPackageModels != null) {
                    // 解析写入DB
                    boolean addSuccess = H5DBUtil.saveToDownloadHybridPackageModelList(response.hybridPackageModels);
                    ArrayList<String> toDownloadList = new ArrayList<String>();
                    for (H5PackageModel item : response.hybridPackageModels) {
                        String pkgURL = item.pkgURL;
                        if (!StringUtil.emptyOrNull(pkgURL)) {
                            toDownloadList.add(pkgURL);
                        }
                    }
                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                    userInfo.put("toDownloadList", toDownloadList);
                    userInfo.put("dbResult", "" + addSuccess);
                    LogUtil.logMetric("o_h5_package_list_success", response.hybridPackageModels.size(), userInfo);
                    String log = "增量列表服务成功，服务端返回:"+response.hybridPackageModels.size()+"条，写ctrip_common.db结果:"+addSuccess;
                    H5LogUtil.xlgLog(log);
                    block.onHybridPackageServiceRequestResult(null, null);
                } else {
                    LogUtil.logMetric("o_h5_package_list_failed", 1, null);
                    String log = "增量列表服务失败！！！";
                    H5LogUtil.xlgLog(log);
                    block.onHybridPackageServiceRequestResult(null, "增量服务失败!");
                }
            }
        });
    }

    /**
     * 请求列表并下载。
     */
    public static synchronized void requestAndDownloadH5PackageListForAppStart() {

        // errorMsg is ignored here. Even after a failed list request, packages already pending in
        // the database are downloaded. The ten-minute retry is scheduled only when that pending
        // list is null or empty.
        requestH5PackageList(false, new CallBack() {

            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String errorMsg) {
                ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
                if (downloadList != null && downloadList.size() > 0) {
                    String log = "开始下载增量--总共"+downloadList.size()+"条";
                    H5LogUtil.xlgLog(log);
                    // Off WiFi the list is filtered to pkgType "Hotfix", ignoring case. If none
                    // match, an empty list goes to the download manager and no retry is scheduled.
                    if (!"WIFI".equalsIgnoreCase(NetworkStateUtil.getNetworkTypeInfo())) { // 不是WiFi的话，只下载Hotfix包。
                        ArrayList<H5PackageModel> hotfixList = new ArrayList<H5PackageModel>();
                        for (H5PackageModel model : downloadList) {
                            if ("Hotfix".equalsIgnoreCase(model.pkgType)) {
                                hotfixList.add(model);
                            }
                        }
                        downloadList = hotfixList;
                    }
                    H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
                } else { // 说明所有包都已存在。久久没用的包也需要更新，此处做延时处理
                    requestPackageListAfterDelay();
                }
            }
        } );
    }

    /**
     * 强制请求全部包列表并下载，供测试使用。
     */
    public static void requestAndDownloadAllH5PackageListForTest(final CallBack callback) {
        // Runs the same flow with a forced request. Whatever is pending is started regardless of
        // network type or request outcome, and callback gets (null, null) either way.
        requestH5PackageList(true, new CallBack() {

            @Override
            public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String errorMsg) {

                ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
                H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
                if (callback != null)
                    callback.onHybridPackageServiceRequestResult(null, null);
            }
        } );
    }

    /**
     * 下载所有待下载的包
     */
    public static void startDownloadAllPackagesListIfNeed() {
        // Sends no request; it only downloads what earlier list requests left pending in the
        // database.
        ArrayList<H5PackageModel> downloadList = H5DBUtil.getToDownloadHybridPackageModelList();
        H5DownloadManager.getInstance().startDownloadHybridPackages(downloadList);
    }

    /**
     * Only sendHybridPackageListRequest fills response; the wrappers in this class pass null and
     * signal failure through a non-null errorMsg.
     */
    public interface CallBack {
        void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String errorMsg);
    }

    private static SenderResultModel sendHybridPackageListRequest(boolean pForceFullPackage, final CallBack callback) {
        SenderResultModel senderResultModel = Sender.createSenderResult("HybridPackageServiceRequestV2", 1);
        senderResultModel.setCanSender(true);// 允许发送
        // define call back
        SenderCallBack senderCallBack = new SenderCallBack() {

            @Override
            public boolean senderSuccess(SenderTask task, int taskID) {
                // The response for this request is read at index taskID of the task's response
                // array and cast to H5PackageServiceResponse.
                BusinessResponseEntity[] responseEntities = task.getResponseEntityArr();
                BusinessResponseEntity responseEntity = responseEntities[taskID];

                H5PackageServiceResponse response = (H5PackageServiceResponse) responseEntity.getResponseBean();

                if (callback != null)
                    callback.onHybridPackageServiceRequestResult(response, (String) null);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask task, int taskID) {
                // Failures reach the callback as a null response with errorMsg "Error".
                if (callback != null)
                    callback.onHybridPackageServiceRequestResult(null, "Error");
                return false;
            }
        };

        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        // The request is built at send time, so each send reads the APK config and download
        // history afresh.
        CtripBusinessBean requestBean = createRequest(pForceFullPackage);
        requestEntity.setRequestBean(requestBean);
        // Sent over a short connection with protocol-buffer encoding.
        requestEntity.setShortConn(true);
        requestEntity.setProtocolBuffer(true);

        Sender.senderService(senderResultModel, senderCallBack, requestEntity);
        // Callers in this class ignore the returned model.
        return senderResultModel;
    }

}

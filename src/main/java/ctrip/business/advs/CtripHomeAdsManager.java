package ctrip.business.advs;

import android.os.Handler;

import java.util.ArrayList;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.other.model.AdURLModel;
import ctrip.foundation.util.LogUtil;

/**
 * Asks for the start-up advertisements for this screen size; the splash ad is stored for the next
 * start (CtripSplashAdsManager) and the handler gets message 22 when the request has finished.
 */
public class CtripHomeAdsManager {
    /** Handler message: the ads request finished. */
    public static final int MSG_AD_LOAD_FINISH = 22;
    private static CtripHomeAdsManager instance;

    public static synchronized CtripHomeAdsManager getInstance() {
        if (instance == null) {
            instance = new CtripHomeAdsManager();
        }
        return instance;
    }

    public void sendGetHomepageAds(final Handler handler, int screenHeight, int screenWidth, int displayMetricRela) {
        HomepageAdsRequest request = new HomepageAdsRequest();
        request.screenHeight = screenHeight;
        request.screenWidth = screenWidth;
        request.densityType = displayMetricRela;
        SOAHTTPHelper.getInstance().sendRequest(request, HomepageAdsResponse.class,
                new SOAHTTPHelper.HttpCallback<HomepageAdsResponse>() {
                    @Override
                    public void onSuccess(HomepageAdsResponse response) {
                        AdURLModel ad = response.splashAds == null || response.splashAds.isEmpty() ? null : response.splashAds.get(0);
                        CtripSplashAdsManager.saveAdModel(ad);
                        finish(handler);
                    }

                    @Override
                    public void onFailed(BaseHTTPRequest request, Exception e) {
                        LogUtil.d("CtripHomeAdsManager", "ads request failed: " + e);
                        finish(handler);
                    }
                });
    }

    private static void finish(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_AD_LOAD_FINISH);
        }
    }

    public static class HomepageAdsRequest extends BaseHTTPRequest {
        public int screenHeight;
        public int screenWidth;
        public int densityType;

        @Override
        public String getPath() {
            return "10400/getHomepageAds.json";
        }
    }

    public static class HomepageAdsResponse extends BaseHTTPResponse {
        public ArrayList<AdURLModel> splashAds = new ArrayList<AdURLModel>();
    }
}

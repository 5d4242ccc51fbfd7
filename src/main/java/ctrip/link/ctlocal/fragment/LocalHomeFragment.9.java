package ctrip.link.ctlocal.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.component.downDialog;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.model.versionModel;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.HomeAlbumSender;
import ctrip.link.ctlocal.sender.HomeGetCouponStatusSender;
import ctrip.link.ctlocal.sender.HomeGetCouponUrlSender;
import ctrip.link.ctlocal.sender.HomeNavigationSender;
import ctrip.link.ctlocal.sender.HomeRecommandSender;
import ctrip.link.ctlocal.sender.WeatherSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {


    private PopupWindow guidePopupWindow;

    private ObservableScrollView scrollView;
    private TextView location_tv;
    private Object lastLocationReq = null;
    private LoadingDialogFragment loadingDialog;
    private DdtBaseActivity mContext;

    private HomeAlbumSender homeAlbumSender;
    private HomeGetCouponStatusSender homeGetCouponStatusSender;
    private HomeGetCouponUrlSender homeGetCouponUrlSender;
    private HomeNavigationSender homeNavigationSender;
    private HomeRecommandSender homeRecommandSender;
    private WeatherSender weatherSender;

    private RelativeLayout recommend_1;
    private RelativeLayout recommend_1_below;
    private RelativeLayout recommend_2;
    private RelativeLayout recommend_2_below;
    private LinearLayout recommend_whole_ll;
    private RelativeLayout tomorrow_recommend_1;
    private RelativeLayout tomorrow_recommend_1_below;
    private RelativeLayout tomorrow_recommend_2;
    private RelativeLayout tomorrow_recommend_2_below;

    private double mLatitude = 31.221875;
    private double mLongitude = 121.351682;
    private double mLatitudeFromMap = mLatitude;
    private double mLongitudeFromMap = mLongitude;
    private String mDetailAddress = "";
    private String mDetailAddressBefore = "";
    private String mCityNameMaidian ="";

    // ====================select city result interface=========================
    public void setDataFromMap(final Intent data) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String cityName = data.getStringExtra("cityName");
                    String cityId = data.getStringExtra("cityId");
                    mCityNameMaidian = cityName;
                    mDetailAddressBefore = mDetailAddress;
                    mDetailAddress = data.getStringExtra("detailAddress");
                    location_tv.setText("当前位置: " + mDetailAddress);
                    double lat = data.getDoubleExtra("lat", -1);
                    double lon = data.getDoubleExtra("lon", -1);

                    if (!AndroidUtil.dequals(mLatitude, -1) && !AndroidUtil.dequals(mLongitude, -1)) {
                        mLatitudeFromMap = lat;
                        mLongitudeFromMap = lon;

                        if (!(AndroidUtil.dequals(mLatitudeFromMap, -180)) && !(AndroidUtil.dequals(mLongitudeFromMap, -180))) { // -180 表示数据无效
                            SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", mLatitudeFromMap);
                            SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", mLongitudeFromMap);
                        }
                    }
                    if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) { // 只有数据有效，则执行相应请求
                        if (MultiDestinationUtils.validCityId(cityId) != -1) {
                            initAfterReviseCityId(MultiDestinationUtils.validCityId(cityId));
                        }

                        StaticData.setLocateCityId(cityId);
                        StaticData.setLocateCityName(cityName);

                        controlWhetherGetRecommendData(false, true);

                    } else {
                        recommend_whole_ll.setVisibility(View.GONE);
                    }


                }
            });
        }
    }

    // =================select city result interface=========================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DdtLogUtil.e("LocalHomeFragment执行onActivityResult");
        if (data == null) {
            return;
        }
        if (2 == requestCode) {
            City cityInfo = (City) data.getSerializableExtra("RESPONSE_CITY_INFO");
            switchDestination(cityInfo);
        } else if (1 == requestCode) {
            City cityInfo = (City) data.getSerializableExtra("RESPONSE_CITY_INFO");
            switchDestination(cityInfo);
        }
    }

    private void switchDestination(City cityInfo) {
        if (cityInfo != null) {
            setHeader(true, cityInfo.getCityName(), cityInfo.getEnCityName());
            if (AndroidUtil.isNetworkAvailable(mContext)) {
                hideNoNetworkTips();
            } else {
                noNetworkTips(RefreshType.GET_DATA);
            }
            getWeatherOfHome(false, true);
            getHomeNavigationData(false, true);
            getHomeAlbumData(false, true);
            getHomeShowCoupon();
            controlWhetherGetRecommendData(false, true);
        }
    }

    private void clearRecommandAnimation() {
        if(recommend_1 != null) {
            recommend_1.clearAnimation();
        }
        if(recommend_1_below != null) {
            recommend_1_below.clearAnimation();
        }
        if(recommend_2 != null) {
            recommend_2.clearAnimation();
        }
        if(recommend_2_below != null) {
            recommend_2_below.clearAnimation();
        }
        if(tomorrow_recommend_1 != null) {
            tomorrow_recommend_1.clearAnimation();
        }
        if(tomorrow_recommend_1_below != null) {
            tomorrow_recommend_1_below.clearAnimation();
        }
        if(tomorrow_recommend_2 != null) {
            tomorrow_recommend_2.clearAnimation();
        }
        if(tomorrow_recommend_2_below != null) {
            tomorrow_recommend_2_below.clearAnimation();
        }
    }

    private enum RefreshType {
        GET_CITY_LIST, GET_DATA
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DdtLogUtil.e("LocalHomeFragment执行onDestroy");

        if (scrollView != null && scrollView.getViewTreeObserver().isAlive()) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }


        clearRecommandAnimation();

        if (weatherSender != null) {
            weatherSender.cancelSender();
            weatherSender = null;
        }

        if (homeNavigationSender != null) {
            homeNavigationSender.cancelSender();
            homeNavigationSender = null;
        }


        if (homeRecommandSender != null) {
            homeRecommandSender.cancelSender();
            homeRecommandSender = null;
        }

        if (homeAlbumSender != null) {
            homeAlbumSender.cancelSender();
            homeAlbumSender = null;
        }

        if (lastLocationReq != null) {
            CTLocationManager.getInstance(mContext).cancelLocating(lastLocationReq);
            lastLocationReq = null;
        }

        if (homeGetCouponStatusSender != null) {
            homeGetCouponStatusSender.cancelSender();
            homeGetCouponStatusSender = null;
        }

        if (homeGetCouponUrlSender != null) {
            homeGetCouponUrlSender.cancelSender();
            homeGetCouponUrlSender = null;
        }

        if (guidePopupWindow != null) {
            guidePopupWindow.dismiss();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DdtLogUtil.e("LocalHomeFragment执行onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        DdtLogUtil.e("LocalHomeFragment执行onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        clearRecommandAnimation();
        DdtLogUtil.e("LocalHomeFragment执行onStop");
    }

    // ===========================检测版本===================================
    private versionModel mVerData;

    ///////////// downAPK
    //file 下好后的apkfile
    private File file;
    private downDialog dDialog;
    private boolean isDownLoadVbkApkFile = false;

    private class MyDownTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // 取 URL 最后一段作为文件名
                int lastFmtIndex = params[0].lastIndexOf("/");
                String name = params[0].substring(lastFmtIndex + 1);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(10 * 1000);

                file = AndroidUtil.newFile("vbk", name);
                FileOutputStream stream = new FileOutputStream(file);
                connection.connect();
                byte[] bytes = new byte[1024];
                int len;
                int b = 0;
                if (connection.getResponseCode() == 200) {
                    int tatol = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    while ((len = in.read(bytes)) != -1) {
                        stream.write(bytes, 0, len);
                        b += len;
                        publishProgress((int) (((float) b / tatol) * 100));
                    }
                    in.close();
                    stream.close();
                    connection.disconnect();
                    isDownLoadVbkApkFile = true;
                } else {
                    isDownLoadVbkApkFile = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDownLoadVbkApkFile = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dDialog.setBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dDialog.dismiss();
            if (isDownLoadVbkApkFile) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } else {
                if (mVerData.force) {
                    AndroidUtil.openBrowser(mContext ,mVerData.updateUrl);
                    return;
                } else {
                    Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }

    }

    private void initLocationParmas() {
        CTLocationManager.getInstance(mContext);
        // 测试环境使用 UAT，生产环境为空
        String envType = "UAT";
        if (CtripConfig.isProductEnv()) {
            envType = "";
        }
        String paramJson = getParamsJson(null).toString();
        DdtLogUtil.e("initLocationParmas envType:" + envType + " paramJson:" + paramJson);
        CTLocationUtil.setCtripCityParams(envType, paramJson);
        if (CtripConfig.isTestEnv()) {
            CTLocationUtil.setLogEnable(true);
        }
    }

    private JSONObject getParamsJson(HashMap<String, Object> extension) {
        JSONObject headObject = new JSONObject();
        try {
            headObject.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            headObject.put("lang", "01");
            headObject.put("auth", CtripLoginManager.getLoginSessionForKey("auth_ticket"));
            headObject.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            headObject.put("ctok", BusinessController.getAttribute(CacheKeyEnum.token));
            headObject.put("cver", BusinessCommonParameter.VERSION);
            headObject.put("sid", BusinessCommonParameter.SOURCEID);
            if (extension != null && extension.keySet().size() > 0) {
                JSONArray extensionArray = new JSONArray();
                for (String key : extension.keySet()) {
                    JSONObject ext = new JSONObject();
                    ext.put("name", key);
                    ext.put("value", extension.get(key));
                    extensionArray.put(ext);
                }
                headObject.put("extension", extensionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headObject;
    }


    private void checkPermissionAndStartLocate() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtils.hasSelfPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocate();
            }
        } else {
            startLocate();
        }
    }


    private void startLocate() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && providers.size() > 0) {
            CTLocationManager.getInstance(getActivity().getApplicationContext()).startLocating();
        }
    }

    public void refreshDialog(boolean show) {

        try {
            if (show) {


                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(mContext);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setShowTip(true);
                }

                loadingDialog.show();

            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

package ctrip.link.ctlocal.fragment;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.component.ConfirmDialog;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.component.pulltorefresh.PullToRefreshScrollView;
import ctrip.link.ctlocal.info.HomeGetCouponStatusInfo;
import ctrip.link.ctlocal.info.HomeWeatherInfo;
import ctrip.link.ctlocal.model.versionModel;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.GetVersionSender;
import ctrip.link.ctlocal.sender.HomeGetCouponStatusSender;
import ctrip.link.ctlocal.sender.HomeGetCouponUrlSender;
import ctrip.link.ctlocal.sender.HomeNavigationSender;
import ctrip.link.ctlocal.sender.HomeRecommandSender;
import ctrip.link.ctlocal.sender.WeatherSender;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Home screen of the destination module: header, weather, navigation grid, recommendations and
 * coupon. It receives city-list and around-city results through IMultiDestination and location
 * results through DdtLocationManager.LocationCallBack.
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {
    private View mRootView;

    private ObservableScrollView scrollView;
    private PullToRefreshScrollView refreshScrollView;

    private TextView arrow_down;
    private RelativeLayout destinationLayout;
    private TextView destinationChineseName;
    private TextView destinationEnglishName;
    private FrameLayout coupon_img_fl;

    private LinearLayout recommend_whole_ll;

    private boolean isFirstShowAnimation = true;

    private HomeGetCouponStatusSender homeGetCouponStatusSender;
    private HomeGetCouponUrlSender homeGetCouponUrlSender;

    private ArrayList<Navication> homeNavigationInfos = new ArrayList<>();
    private HomeNavigationSender homeNavigationSender;

    private ArrayList<Topic> homeRecommandInfos = new ArrayList<>();
    private HomeRecommandSender homeRecommandSender;

    private WeatherSender weatherSender;

    private versionModel mVerData;
    private DdtBaseActivity mContext;
    private String mVerStr;

    /**
     * Chooses what the no-network tips retry: the city list itself, or only the home data once a
     * city is known.
     */
    private enum RefreshType {
        GET_CITY_LIST,
        GET_DATA
    }

    /**
     * Handle of the locating request started in getCityListSuccess when there is more than one
     * city.
     */
    private Object lastLocationReq = null;

    /**
     * Starting coordinates passed to the navigation and recommendation senders.
     */
    private double mLatitude = 31.221875;
    private double mLongitude = 121.351682;

    /**
     * Recommendations are requested only while this is true; otherwise their block stays hidden.
     */
    private boolean isLocateSuccess = false;

    /**
     * Logs an exposure event for each registered view on screen, 1500 ms after the call so layout
     * and scrolling have settled.
     */
    public void checkExposureMaidian() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect locRect = new Rect();
                scrollView.getHitRect(locRect);

                // One try wraps the whole loop, so an exception from one view, such as a tag that
                // is not a Map, stops the views after it for this pass.
                try {
                    Iterator<View> iter = StaticData.getExprosureViews().iterator();
                    while (iter.hasNext()) {
                        View exprView = iter.next();
                        // A view counts as exposed when any part of it is visible;
                        // getLocalVisibleRect also overwrites locRect with that view's own visible
                        // area.
                        if (exprView.getLocalVisibleRect(locRect)) {
                            maiDianExposure(exprView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * The view tag must be a mutable Map<String, Object> with "name", "id" and "pos" entries.
     */
    private void maiDianExposure(View v) {
        Map<String, Object> maidianData = (Map<String, Object>) v.getTag();
        if (maidianData != null) {
            // String.valueOf turns a missing "name" into the text "null", which is not empty, so
            // such a tag is still logged with tab "null".
            String tabName = String.valueOf(maidianData.get("name"));
            if (!TextUtils.isEmpty(tabName)) {
                Map<String, Object> maidianMap = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, maidianMap);
                maidianMap.put("pagecode", "10320664100");
                maidianMap.put("pagetab", "ddt");
                maidianMap.put("pagebu", "ddt_home");
                maidianMap.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                maidianMap.put("tab", tabName);
                maidianMap.put("pkg", maidianData.get("id"));
                maidianMap.put("pos", maidianData.get("pos"));
                CtripActionLogUtil.logTrace("o_ddt_home_thm_expo", maidianMap);
                DdtLogUtil.e("营销专辑的曝光埋点：" + maidianMap.toString());
                // Clearing the name makes the isEmpty check above skip this view later, so each
                // view is logged once until its tag is set again.
                maidianData.put("name", "");
            }
        }
    }

    /**
     * Asks for the latest version and may show an update dialog.
     */
    private void checkUp() {
        GetVersionSender.getInstance().Send("", AndroidUtil.getVersionName(mContext), new BaseSend.CallBackObject() {
            public void CallbackFunction(final boolean callSuc, final Object data) {
                // The callback may run off the UI thread and after the fragment is detached; in
                // that case nothing is shown.
                if (callSuc && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVerData = (versionModel) data;
                            if (mVerData != null) {
                                String vv = AndroidUtil.getVersionName(mContext);
                                if (!TextUtils.isEmpty(mVerData.version) && !TextUtils.isEmpty(mVerData.updateUrl)) {
                                    // Versions compare as plain strings, character by character.
                                    // For example "2.3.0" sorts before "2.4.0", so 2.4.0 would be
                                    // offered to a 2.3.0 install. A version already in the
                                    // '#'-joined dismissed list is not offered again.
                                    if ((vv.compareTo(mVerData.version) < 0) && (TextUtils.isEmpty(mVerStr) || !mVerStr.contains(mVerData.version))) {
                                        // Kept so the confirm button always uses the URL of the
                                        // version this dialog was built for.
                                        final versionModel list = mVerData;
                                        final ConfirmDialog conDialog = new ConfirmDialog(mContext, mVerData.description, mVerData.displayImageUrl, mVerData.version, new ConfirmDialog.ClickListenerInterface() {

                                            @Override
                                            public void doNotNotivce() {


                                            }

                                            @Override
                                            public void doConfirm() {

                                                // mHandler handles what == 4 with the update URL as
                                                // obj.
                                                Message dialogMsg = new Message();
                                                dialogMsg.what = 4;
                                                dialogMsg.obj = list.updateUrl;
                                                mHandler.sendMessage(dialogMsg);
                                            }

                                            @Override
                                            public void doCancel() {

                                                // Records the dismissed version, e.g. "2.4.0" then
                                                // "2.4.0#2.5.0", and persists it under
                                                // "LOCATE_NOT_NOTIVCE".
                                                if (TextUtils.isEmpty(mVerStr)) {
                                                    mVerStr = mVerData.version;
                                                } else {
                                                    mVerStr = mVerStr + "#" + mVerData.version;
                                                }
                                                SAVE.saveObjectToSp(mContext, "LOCATE_NOT_NOTIVCE", mVerStr);
                                            }
                                        });

                                        // Without Wi-Fi the dialog is never forced, whatever the
                                        // server says.
                                        if (!AndroidUtil.isWifi(mContext)) {
                                            conDialog.setForceOf(false);
                                        } else {
                                            if (mVerData.force) {
                                                // On Wi-Fi a forced update is relaxed when the
                                                // installed version sorts after
                                                // forceUpdateMaxVersion; an empty max keeps the
                                                // server's force flag.
                                                if (!TextUtils.isEmpty(mVerData.forceUpdateMaxVersion) && vv.compareTo(mVerData.forceUpdateMaxVersion) > 0) {
                                                    mVerData.force = false;
                                                }
                                            }

                                            conDialog.setForceOf(mVerData.force);
                                        }
                                        conDialog.show();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getCityListSuccess(List<DestinationCountry> data) {
        // Turned off in getCityListFail when there is no cache; a successful list turns it back
        // on.
        refreshScrollView.setPullRefreshEnabled(true);
        hideNoNetworkTips();
        // With exactly one city there is nothing to choose: its id is saved, every module is
        // fetched from the server without showing cache, and the header cannot switch.
        if (MultiDestinationUtils.hasOnlyOneCity(data)) {
            DdtLogUtil.e("hsq", "城市列表数量=1");
            City cityInfo = MultiDestinationUtils.getOnlyOneCity(data);
            if (cityInfo != null) {
                MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityInfo.getCityId() + "");
                getWeatherOfHome(false, true);
                getHomeNavigationData(false, true);
                getHomeAlbumData(false, true);
                getHomeShowCoupon();
                controlWhetherGetRecommendData(false, true);
                setHeader(false, cityInfo.getCityName(), cityInfo.getEnCityName());
            }
        } else {
            // With several cities the choice waits for the location result.
            lastLocationReq = DdtLocationManager.startLocating(mContext, this);
        }
    }

    @Override
    public void getCityListFail() {
        DdtLogUtil.e("hsq", "获取城市列表失败");
        // With no cache there is no city to show data for, so the header takes the default names,
        // the tips retry the city list, and pull-to-refresh is turned off so only the tips can
        // retry.
        if (!MultiDestinationUtils.hasCache(mContext)) {
            setHeader(false, "普吉岛", "Phuket");
            noNetworkTips(RefreshType.GET_CITY_LIST);
            refreshScrollView.setPullRefreshEnabled(false);
        } else {
            noNetworkTips(RefreshType.GET_DATA);
        }
    }

    @Override
    public void getAroundCitiesSuccess(final int cityId, boolean needToRefresh, List<AroundCity> aroundCities) {
        if (needToRefresh) {
            // The revised id is saved before the delayed init, so the saved id and the one used
            // for init always match.
            final int revisedCityId = MultiDestinationUtils.reviseCityId(mContext, cityId);
            MultiDestinationUtils.saveRevisedCityId(mContext, revisedCityId);
            // new Handler() uses the calling thread's Looper, so this callback must arrive on a
            // thread that has one. Errors during init are only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        multiDestinationInit(revisedCityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void getAroundCitiesFail(final int cityId, boolean needToRefresh) {
        // On failure the unrevised cityId is used and nothing is saved.
        if (needToRefresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        multiDestinationInit(cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * canSwitch controls both the arrow and whether the destination header reacts to clicks.
     */
    private void setHeader(boolean canSwitch, String cnName, String enName) {
        if (canSwitch) {
            arrow_down.setVisibility(View.VISIBLE);
            destinationLayout.setClickable(true);
        } else {
            arrow_down.setVisibility(View.GONE);
            destinationLayout.setClickable(false);
        }
        // Only null falls back to the default names; an empty string is shown as empty.
        destinationChineseName.setText(cnName == null ? "普吉岛" : cnName);
        destinationEnglishName.setText(enName == null ? "Phuket" : enName);
    }

    /**
     * Hides the coupon, then shows it only after both the status and the image-URL requests
     * succeed.
     */
    private void getHomeShowCoupon() {
        coupon_img_fl.setVisibility(View.GONE);
        // The previous request is cancelled, so an older result cannot override the newest.
        if (homeGetCouponStatusSender != null) {
            homeGetCouponStatusSender.cancelSender();
        }
        homeGetCouponStatusSender = new HomeGetCouponStatusSender();
        homeGetCouponStatusSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean callSuc, Object data) {
                if (callSuc) {
                    final HomeGetCouponStatusInfo info = (HomeGetCouponStatusInfo) data;
                    if (info != null && info.isAvailable()) {
                        // A logged-in member who has already taken the coupon never sees it. For a
                        // guest the taken flag is not checked.
                        if (CtripLoginManager.isMemberLogin() && info.isTaken()) {
                            return;
                        }
                        if (homeGetCouponUrlSender != null) {
                            homeGetCouponUrlSender.cancelSender();
                        }
                        homeGetCouponUrlSender = new HomeGetCouponUrlSender();
                        homeGetCouponUrlSender.send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(boolean callSuc, Object data) {
                                if (callSuc) {
                                    final String urlInfo = (String) data;
                                    if (!TextUtils.isEmpty(urlInfo) && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageView home_coupon = (ImageView) mRootView.findViewById(R.id.home_coupon);
                                                AndroidUtil.showUrlImageCommon(home_coupon, urlInfo, true);

                                                // The coupon appears 2000 ms after the image load
                                                // starts.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        coupon_img_fl.setVisibility(View.VISIBLE);
                                                    }
                                                }, 2000);

                                                coupon_img_fl.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Guests are sent to login first. Members go
                                                        // straight to the coupon page. Both paths log the
                                                        // click.
                                                        if (!CtripLoginManager.isMemberLogin()) {
                                                            CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                                                            loginBuilder.setShowMemberOrNot(false);
                                                            CtripLoginModel loginModel = loginBuilder.creat();
                                                            CtripLoginManager.goLogin(loginModel, mContext, 300);
                                                        } else {
                                                            AndroidUtil.nativeOpenImPage(mContext, 2, "0102000800", 0L, "", "", "", "", "");
                                                        }
                                                        Map<String, Object> maidianMap = new HashMap<String, Object>();
                                                        AndroidUtil.setBasicStatistics(mContext, maidianMap);
                                                        maidianMap.put("pagecode", "10320664100");
                                                        maidianMap.put("pagetab", "ddt");
                                                        maidianMap.put("pagebu", "ddt_home");
                                                        maidianMap.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                                        maidianMap.put("couponid", info.getPromotionId());
                                                        CtripActionLogUtil.logTrace("o_ddt_home_coupon_click", maidianMap);
                                                        DdtLogUtil.e("点击优惠券的埋点：" + maidianMap.toString());
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    DdtLogUtil.e("homeGetCouponUrlSender的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                                }
                            }
                        });
                    }
                } else {
                    DdtLogUtil.e("getHomeShowCoupon()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }

    /**
     * isNeedGetCache shows the cached weather at once. The server is asked when there is no cache
     * or when isNeedGetServerData is true. For example (false, true) fetches only, and (true,
     * false) shows cache and fetches only when there is none.
     */
    private void getWeatherOfHome(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final HomeWeatherInfo homeWeatherInfo = (HomeWeatherInfo) SAVE.readObjectFromFile(mContext, "HOME_WEATHER_DATA_CACHE");
            if (homeWeatherInfo != null && isNeedGetCache) {
                initWeatherModule(homeWeatherInfo);
            }

            if (homeWeatherInfo == null || isNeedGetServerData) {
                // Cancelling the earlier sender keeps a slower older reply from overwriting newer
                // data.
                if (weatherSender != null) {
                    weatherSender.cancelSender();
                }
                weatherSender = new WeatherSender(mContext);
                weatherSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final HomeWeatherInfo homeWeatherInfo = (HomeWeatherInfo) data;
                                    if (homeWeatherInfo != null) {
                                        initWeatherModule(homeWeatherInfo);
                                        // The cache is written only for non-null data, so a bad
                                        // reply keeps the last good weather.
                                        SAVE.saveObjectToFile(mContext, "HOME_WEATHER_DATA_CACHE", homeWeatherInfo);
                                        DdtLogUtil.e("getWeatherOfHome()函数中请求成功,显示天气模块");
                                    } else {
                                        DdtLogUtil.e("getWeatherOfHome()函数中请求成功但无数据");
                                    }
                                }
                            });
                        } else {
                            DdtLogUtil.e("getWeatherOfHome()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cache and server rules as getWeatherOfHome. The request carries the current
     * coordinates.
     */
    private void getHomeNavigationData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final ArrayList<Navication> homeNavigation = (ArrayList<Navication>) SAVE.readObjectFromFile(mContext, "HOME_NAVIGATION_DATA_CACHE");
            if (homeNavigation != null && isNeedGetCache) {
                initGrid8(homeNavigation);
            }

            if (homeNavigation == null || isNeedGetServerData) {
                if (homeNavigationSender != null) {
                    homeNavigationSender.cancelSender();
                }
                homeNavigationSender = new HomeNavigationSender(mContext, mLatitude, mLongitude);
                homeNavigationSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the old list before the reference is replaced with
                                    // the server list.
                                    if (homeNavigationInfos != null) {
                                        homeNavigationInfos.clear();
                                    }
                                    homeNavigationInfos = (ArrayList<Navication>) data;
                                    // Whatever the server returned is cached and shown, including
                                    // null.
                                    SAVE.saveObjectToFile(mContext, "HOME_NAVIGATION_DATA_CACHE", homeNavigationInfos);
                                    initGrid8(homeNavigationInfos);
                                    DdtLogUtil.e("getHomeNavigationData()函数中请求成功");
                                }
                            });
                        } else {
                            DdtLogUtil.e("getHomeNavigationData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting isFirstShowAnimation lets the recommendation block play its entry animation again
     * after each reload.
     */
    private void controlWhetherGetRecommendData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        if (isLocateSuccess) {
            isFirstShowAnimation = true;
            getHomeRecommandData(isNeedGetCache, isNeedGetServerData);
        } else {
            recommend_whole_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Same cache and server rules as getWeatherOfHome. The request also carries the located city
     * id from StaticData.
     */
    private void getHomeRecommandData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final ArrayList<Topic> homeRecommand = (ArrayList<Topic>) SAVE.readObjectFromFile(mContext, "HOME_RECOMMAND_DATA_CACHE");
            if (homeRecommand != null && isNeedGetCache) {
                initStrongRecommend2(homeRecommand);
            }

            if (homeRecommand == null || isNeedGetServerData) {
                if (homeRecommandSender != null) {
                    homeRecommandSender.cancelSender();
                }
                homeRecommandSender = new HomeRecommandSender(mContext, mLatitude, mLongitude, StaticData.getValidLocateCityId());
                homeRecommandSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeRecommandInfos != null) {
                                        homeRecommandInfos.clear();
                                    }
                                    homeRecommandInfos = (ArrayList<Topic>) data;
                                    // A null reply is not cached, so the previous cache survives,
                                    // but null is still passed to initStrongRecommend2.
                                    if (homeRecommandInfos != null) {
                                        SAVE.saveObjectToFile(mContext, "HOME_RECOMMAND_DATA_CACHE", homeRecommandInfos);
                                        DdtLogUtil.e("getHomeRecommandData()函数中请求数据成功，存入缓存");
                                    } else {
                                        DdtLogUtil.e("getHomeRecommandData()函数中请求成功但无数据，不存入缓存");
                                    }
                                    initStrongRecommend2(homeRecommandInfos);
                                }
                            });

                        } else {
                            DdtLogUtil.e("getHomeRecommandData()函数中的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

package ctrip.link.ctlocal.fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.adapter.HomeAlbumRecyclerAdapter;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.info.HomeWeatherInfo;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocation;
import ctrip.link.ctlocal.map.LocalMapActivity;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.presenter.MultiDestinationPresenter;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.tcp.commonmodel.Album;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home page fragment. It receives location callbacks, decides the city through the
 * multi-destination rules, and builds the weather, album and recommendation modules.
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {

    LocationManager locationManager;
    private DdtBaseActivity mContext;
    private View mRootView;
    private LayoutInflater mInflater;
    private ObservableScrollView scrollView;
    private View recommendTomorrowWhole;
    /**
     * How far each card's "换一换" rotation has advanced. All four are reset to 0 by the location
     * refresh button.
     */
    private int mTodayRecommed1HasShowed = 0;
    private int mTodayRecommed2HasShowed = 0;
    private int mTomorrowRecommed1HasShowed = 0;
    private int mTomorrowRecommed2HasShowed = 0;
    private RelativeLayout location_rl;
    private TextView location_tv;
    private TextView location_refresh;
    private TextView location_fail_refresh_tv;
    private RelativeLayout location_fail_rl;
    private TextView location_fail_text;
    private boolean isFirstShowAnimation = true;
    private boolean isWeatherDataGetedFlag = false;
    private String originalLanguage = "";
    /**
     * Handle returned by the most recent startLocating call.
     */
    private Object lastLocationReq = null;
    private Typeface mTypeface;
    private double mLatitude = 31.221875;//默认取上海经纬度
    private double mLongitude = 121.351682;//默认取上海经纬度
    /**
     * Coordinates handed to the map screen. They start equal to the located defaults and are reset
     * to mLatitude and mLongitude on refresh.
     */
    private double mLatitudeFromMap = 31.221875;
    private double mLongitudeFromMap = 121.351682;
    private boolean isLocateSuccess = false;
    private boolean isLocateFailFlag = false;
    private String mDetailAddress = "";
    private String mDetailAddressBefore = "";
    private MultiDestinationPresenter multiDestinationPresenter;
    private String mCityNameMaidian = "";

    /**
     * Fills the reverse side of tomorrow's second card with at most 4 tags per showing and wires
     * its "换一换" rotation.
     */
    private void initTomorrowStrongRecommend_2_reverse_side(final Topic recommand_2_Info) {
        final LinearLayout tomorrow_recommend_2_below_flow_tags_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below_flow_tags_ll);
        showReverseTags(tomorrow_recommend_2_below_flow_tags_ll, recommand_2_Info, 4);//显示反面的标签
        final RelativeLayout tomorrow_recommend_2_below_huanyihuan = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below_huanyihuan);
        tomorrow_recommend_2_below_huanyihuan.setVisibility(View.GONE);
        // The "换一换" button is shown only while fewer items have been shown than the card has tags.
        // The counter goes back to 0 on a location refresh.
        if (mTomorrowRecommed2HasShowed < recommand_2_Info.getTags().size()) {
            tomorrow_recommend_2_below_huanyihuan.setVisibility(View.VISIBLE);//显示换一换旋转图标
            TextView tomorrow_recommend_2_refresh = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_refresh);
            setIconfont(tomorrow_recommend_2_refresh);
            tomorrow_recommend_2_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(tomorrow_recommend_2_below_flow_tags_ll, recommand_2_Info, 4);//显示反面的标签
                    tomorrow_2_reverse_exposure();
                    clickTomorrowCard2Maidian("换一换");
                }
            });
        }
    }

    private void initLocationModule() {
        TextView location_icon = (TextView) mRootView.findViewById(R.id.location_icon);
        location_tv = (TextView) mRootView.findViewById(R.id.location_tv);
        location_refresh = (TextView) mRootView.findViewById(R.id.location_refresh);
        location_fail_refresh_tv = (TextView) mRootView.findViewById(R.id.location_fail_refresh_tv);

        setIconfont(location_icon);
        setIconfont(location_refresh);
        setIconfont(location_fail_refresh_tv);

        location_fail_rl = (RelativeLayout) mRootView.findViewById(R.id.location_fail_rl);
        location_fail_text = (TextView) mRootView.findViewById(R.id.location_fail_text);
        location_fail_rl.setVisibility(View.GONE);

        //当前定位，跳转到地图，进行修改
        location_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(mContext, LocalMapActivity.class);
                    intent.putExtra("lat", mLatitudeFromMap);
                    intent.putExtra("lon", mLongitudeFromMap);
                    intent.putExtra("blcity", mCityNameMaidian);
                    // The map screen is started from the host activity with request code 200, so
                    // its result goes to the activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 200);
                }
            }
        });

        //当前定位，刷新
        location_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //恢复改变过的定位信息
                mTodayRecommed1HasShowed = 0;
                mTodayRecommed2HasShowed = 0;
                mTomorrowRecommed1HasShowed = 0;
                mTomorrowRecommed2HasShowed = 0;
                // Refresh discards any point picked on the map and goes back to mLatitude and
                // mLongitude, which start at the Shanghai defaults.
                mLatitudeFromMap = mLatitude;
                mLongitudeFromMap = mLongitude;
                // Same -180 "no fix" rule as in locateSuccess. When either coordinate is -180, the
                // modified coordinates on file keep their previous values instead of being
                // overwritten.
                if (!AndroidUtil.dequals(mLatitudeFromMap, -180) && !AndroidUtil.dequals(mLongitudeFromMap, -180)) {
                    SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", mLatitudeFromMap);
                    SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", mLongitudeFromMap);
                }
                isFirstShowAnimation = true;

                lastLocationReq = DdtLocationManager.startLocating(mContext, LocalHomeFragment.this);

                // The trace is sent 1500 ms after the click. mCityNameMaidian is read when the
                // runnable runs, so blcity can already hold a city reported by locateCitySuccess
                // in between.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        AndroidUtil.setBasicStatistics(mContext, map);
                        map.put("pagecode", "10320664100");
                        map.put("pagetab", "ddt");
                        map.put("pagebu", "ddt_home");
                        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                        map.put("kwd", "刷新");
                        map.put("blcity", mCityNameMaidian);
                        map.put("alcity", "");
                        CtripActionLogUtil.logTrace("o_ddt_home_locate_click", map);
                        DdtLogUtil.e("点击刷新按钮埋点：" + map.toString());
                    }
                }, 1500);

            }
        });
    }


    /**
     * 显示天气信息
     */
    private void initWeatherModule(HomeWeatherInfo homeWeatherInfo) {
        isWeatherDataGetedFlag = true;
        RelativeLayout today_weather_rl = (RelativeLayout) mRootView.findViewById(R.id.today_weather_rl);
        RelativeLayout tomorrow_weather_rl = (RelativeLayout) mRootView.findViewById(R.id.tomorrow_weather_rl);

        ImageView today_weather_img = (ImageView) mRootView.findViewById(R.id.today_weather_img);
        TextView today_weather_temperature = (TextView) mRootView.findViewById(R.id.today_weather_temperature);

        ImageView tomorrow_weather_img = (ImageView) mRootView.findViewById(R.id.tomorrow_weather_img);
        TextView tomorrow_weather_temperature = (TextView) mRootView.findViewById(R.id.tomorrow_weather_temperature);

        String todayPictureString = homeWeatherInfo.getWNo();
        int todayPictureInt = 0;
        try {
            todayPictureInt = Integer.parseInt(todayPictureString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed parse leaves the value at 0, so an unparsable code still loads weather0.png.
        // Only negative codes skip the image. Example: "07" becomes 7 and loads weather7.png.
        if (todayPictureInt >= 0) {
            String today_img_url = "https://pic.cdn.example/VacationH5Pic/ddt/weather/weather" + todayPictureInt + ".png";
            AndroidUtil.showUrlImageCommon(today_weather_img, today_img_url, false);
        }

        String tomorrowPictureString = homeWeatherInfo.getOneDNo();
        int tomorrowPictureInt = 0;
        try {
            tomorrowPictureInt = Integer.parseInt(tomorrowPictureString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tomorrowPictureInt >= 0) {
            String tomorrow_img_url = "https://pic.cdn.example/VacationH5Pic/ddt/weather/weather" + tomorrowPictureInt + ".png";
            AndroidUtil.showUrlImageCommon(tomorrow_weather_img, tomorrow_img_url, false);
        }

        // Night temperature comes first, then day temperature. Example: NTem "18" and DTem "25"
        // give "18-25°C".
        today_weather_temperature.setText(homeWeatherInfo.getNTem() + "-" + homeWeatherInfo.getDTem() + "°C");
        tomorrow_weather_temperature.setText(homeWeatherInfo.getOneDNTem() + "-" + homeWeatherInfo.getOneDDTem() + "°C");

        today_weather_rl.setVisibility(View.VISIBLE);
        // Only the today row is shown. The tomorrow row is filled in but kept hidden.
        tomorrow_weather_rl.setVisibility(View.GONE);
    }

    /**
     * 目的地样片集
     *
     * @param data
     */
    private void initAlbumModule(ArrayList<Album> data) {
        // data must not be null. An empty list still clears the module, leaving the container
        // visible but empty.
        int size = data.size();
        if (size <= 0) {
            removeAlbumModule();
        } else {
            // Clearing before adding keeps rows from piling up on reload, and it resets the
            // exposure records for the new rows.
            removeAlbumModule();
            LinearLayout album_module_ll = (LinearLayout) mRootView.findViewById(R.id.album_module_ll);
            for (int i = 0; i < size; i++) {
                View view = mInflater.inflate(R.layout.album_module_sub_layout, null);
                TextView album_1_right_arrow = (TextView) view.findViewById(R.id.album_1_right_arrow);
                View belowLine = (View) view.findViewById(R.id.album_line_1);
                // The last row hides its divider line, so there is no line under the final album.
                if (i == (size - 1)) {
                    belowLine.setVisibility(View.GONE);
                } else {
                    belowLine.setVisibility(View.VISIBLE);
                }
                setIconfont(album_1_right_arrow);
                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.album_1);

                RecyclerView album_recyclerview_1 = (RecyclerView) view.findViewById(R.id.album_recyclerview_1);
                HomeAlbumRecyclerAdapter homeAlbumRecyclerAdapter = new HomeAlbumRecyclerAdapter(mContext, data.get(i));
                //设置布局管理器
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                //设置横向滑动
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                album_recyclerview_1.setLayoutManager(linearLayoutManager);
                album_recyclerview_1.setAdapter(homeAlbumRecyclerAdapter);
                album_recyclerview_1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    /**
                     * 当RecyclerView中item滑动状态发生改变时会回调
                     * @param recyclerView RecyclerView
                     * @param newState 改变后状态
                     */
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // 0 is RecyclerView.SCROLL_STATE_IDLE, so exposure is checked only once
                        // horizontal scrolling stops.
                        if (newState == 0) {
                            checkExposureMaidian();
                        }
                    }
                });
                TextView album_1_tv = (TextView) view.findViewById(R.id.album_1_tv);
                if (!TextUtils.isEmpty(data.get(i).getAlbumName())) {
                    album_1_tv.setText(data.get(i).getAlbumName());
                }
                album_module_ll.addView(view);
            }
            // One check after all rows are added records the items that are visible before any
            // scrolling.
            checkExposureMaidian();
        }
    }

    /**
     * 清空样片集模块及曝光记录
     */
    private void removeAlbumModule() {
        // The exposure set is static and shared. Clearing it here lets album items be reported
        // again after a reload.
        StaticData.getExprosureViews().clear();
        LinearLayout album_module_ll = (LinearLayout) mRootView.findViewById(R.id.album_module_ll);
        album_module_ll.setVisibility(View.VISIBLE);
        album_module_ll.removeAllViews();
    }

    /**
     * 滚动到页面最顶端
     */
    public void bringFragmentToTop() {
        scrollView.smoothScrollTo(0,0);
    }

    private void setIconfont(TextView accessory_textview) {
        accessory_textview.setTypeface(mTypeface);
    }


    /**
     * 设置缓存国家和地区：
     * 缓存中没有语言时，默认写入zh
     */
    private void setCountryAndRegionCache() {
        AndroidUtil.getCountryAndRegion(mContext);
        String cacheLanguage = "";
        try {
            cacheLanguage = (String) SAVE.readObjectFromFile(mContext, "language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty cached language is replaced by "zh", but originalLanguage stays "".
        // If onResume runs afterwards, it sees "zh" as a language change and reloads the data when
        // CITY_ID is cached.
        if (TextUtils.isEmpty(cacheLanguage)) {
            String systemLanguage = "zh";
            SAVE.saveObjectToFile(mContext, "language", systemLanguage);
        } else {
            originalLanguage = cacheLanguage;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        CtripActionLogUtil.logPage("10320664100");
        DdtLogUtil.e("LocalHomeFragment执行onResume：首页PV埋点");
        String systemLanguage = "";
        try {
            systemLanguage = (String) SAVE.readObjectFromFile(mContext, "language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only null is replaced by "zh". An empty string is compared as it is.
        if (systemLanguage == null) {
            String language = "zh";
            SAVE.saveObjectToFile(mContext, "language", language);
            originalLanguage = language;
            systemLanguage = language;
        }
        // A language change resets the album animation. Data is reloaded only when a city has been
        // chosen, that is, when CITY_ID is cached.
        if (!originalLanguage.equals(systemLanguage)) {
            originalLanguage = systemLanguage;
            isFirstShowAnimation = true;//语言切换后，样片动画重新播放
            if (SAVE.readObjectFromFile(mContext, "CITY_ID") != null) {
                getHomeNavigationData(false, true);
                getHomeRecommandData(false, true);
                getHomeAlbumData(false, true);
            }
        }
        // locationManager must be set before onResume. An enabled GPS provider only hides the
        // failure banner; it does not start locating again.
        if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            location_fail_rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching between hidden fragments does not call onResume, so the page view is also
        // logged here whenever the fragment becomes visible.
        if (!hidden) {
            CtripActionLogUtil.logPage("10320664100");
            DdtLogUtil.e("LocalHomeFragment执行onHiddenChanged：首页PV埋点");
        }
    }

    /**
     * 定位经纬度成功回调
     *
     * @param currentObj
     * @param Latitude
     * @param Longitude
     */
    @Override
    public void locateSuccess(CTCoordinate2D currentObj, double Latitude, double Longitude) {

        DdtLogUtil.e("首页第一次定位回调成功");

        // AndroidUtil.dequals against -180 treats -180 as "no fix". In that case the cached
        // coordinates fall back to the same Shanghai defaults used for mLatitude and mLongitude,
        // so readers of LOCATE_LAT and LOCATE_LON always get a number.
        if (!AndroidUtil.dequals(Latitude, -180) && !AndroidUtil.dequals(Longitude, -180)) {
            SAVE.saveObjectToFile(mContext, "LOCATE_LAT", Latitude);
            SAVE.saveObjectToFile(mContext, "LOCATE_LON", Longitude);
        } else {
            SAVE.saveObjectToFile(mContext, "LOCATE_LAT", 31.221875);
            SAVE.saveObjectToFile(mContext, "LOCATE_LON", 121.351682);
        }

        location_fail_rl.setVisibility(View.GONE);

        isLocateSuccess = true;

    }

    /**
     * 带有城市编号和城市名的定位成功回调
     *
     * @param locateCityId
     * @param locateCityName
     */
    @Override
    public void locateCitySuccess(String locateCityId, String locateCityName) {
        DdtLogUtil.e("LocalHome", "带有CityId和CityName的定位成功回调");

        StaticData.setLocateCityId(locateCityId);
        StaticData.setLocateCityName(locateCityName);
        // A city id that fails to parse becomes -1. StaticData.setCityIdFromLocate is then skipped
        // and initAfterReviseCityId is never called. A real id of -1 would be treated the same
        // way.
        int cityIdFromLocate = 0;
        try {
            cityIdFromLocate = Integer.parseInt(locateCityId);
            StaticData.setCityIdFromLocate(cityIdFromLocate);
        } catch (Exception e) {
            cityIdFromLocate = -1;
            e.printStackTrace();
        }

        //当前位置
        location_rl.setVisibility(View.VISIBLE);

        mCityNameMaidian = locateCityName;

        if (-1 != cityIdFromLocate) {//不为-1，表明是正确cityId
            initAfterReviseCityId(cityIdFromLocate);
        }

    }

    /**
     * 根据周边城市缓存修正城市编号后进行初始化
     *
     * @param cityIdFromLocate
     */
    private void initAfterReviseCityId(int cityIdFromLocate) {
        // Without an around-cities cache, only the fetch is started (flag true) and no
        // multi-destination init happens here. With a cache, the city id is revised and saved,
        // init runs 500 ms later, and the cache is refreshed with flag false.
        if (MultiDestinationUtils.getAroundCitiesCache(mContext) == null) {
            //"没有请求过"
            multiDestinationPresenter.getAroundCities(cityIdFromLocate, true);
        } else {
            //"请求过，开始多目的地的功能"
            final int revisedCityId = MultiDestinationUtils.reviseCityId(mContext, cityIdFromLocate);
            //保存改正过的城市编号
            MultiDestinationUtils.saveRevisedCityId(mContext, revisedCityId);
            // new Handler() binds to the looper of the calling thread, so this must run on a
            // thread with a looper. Any exception thrown by multiDestinationInit is printed and
            // swallowed.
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
            multiDestinationPresenter.getAroundCities(cityIdFromLocate, false);
        }
    }

    /**
     * 多目的地初始化
     *
     * @param cityIdFromLocate
     */
    private void multiDestinationInit(int cityIdFromLocate) {
        // The four branches cover every combination of hasCache and isInSupportList. Only one
        // branch runs, but both checks are repeated in each condition.
        if (MultiDestinationUtils.hasCache(mContext) && !MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //当前位置不在支持列表，不做处理
        } else if (MultiDestinationUtils.hasCache(mContext) && MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //当前位置在支持列表，存在cache中
            if (!MultiDestinationUtils.equals2CacheCityId(mContext, cityIdFromLocate + "")) {
                // For a supported city that differs from the cached one, the switch dialog appears
                // only while the per-city dialog flag is still unset.
                if (!MultiDestinationUtils.getDialogFlagOfLocateCity(mContext, cityIdFromLocate + "")) {//弹框被弹过，就不弹了
                    String cityNameFromLocateCityId = MultiDestinationUtils.getCityName(mContext, cityIdFromLocate);
                    MultiDestinationUtils.showSwitchDialog(this, cityIdFromLocate, cityNameFromLocateCityId);
                }
            } else {
                //使用本地cache的cityId和cityName
                MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityIdFromLocate + "");
                //设置header头等等属性
                controlWhetherGetRecommendData(false, true);
            }
        } else if (!MultiDestinationUtils.hasCache(mContext) && MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //「不存在cache」、「当前位置(定位)在支持列表中」--获取到的cityId是，城市列表中的cityId，就直接加载数据

            //替换缓存的城市编号和名称
            MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityIdFromLocate + "");

            //默认先重新拉取天气数据，进行缓存
            getWeatherOfHome(false, true);

            //第一次进入，默认取数据
            getHomeNavigationData(false, true);

            //第一次进入，默认取数据
            getHomeAlbumData(false, true);

            //第一次进入，默认取数据
            getHomeShowCoupon();

            //设置header头等等属性
            controlWhetherGetRecommendData(false, true);

            // These names come from the city info saved a few lines above by
            // saveCityInfoThroughCityId.
            String cityEnglishName = (String) SAVE.readStringFromFile(mContext, "CITY_ENGLISH_NAME");
            String cityChineseName = (String) SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
            setHeader(true, cityChineseName, cityEnglishName);//设置header头
        } else if (!MultiDestinationUtils.hasCache(mContext) && !MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //自动弹框
            MultiDestinationUtils.popupMultiDestinationDialog(this);
        }

    }

    @Override
    public void locatedDetailAddressSuccess(String detailAddress) {
        //显示定位的最新相对应的地址
        mDetailAddressBefore = mDetailAddress;
        mDetailAddress = detailAddress;
        location_tv.setText("当前位置: " + mDetailAddress);
    }

    /**
     * 定位失败回调
     *
     * @param failedType
     */
    @Override
    public void locateFailure(CTLocation.CTLocationFailType failedType) {
        DdtLogUtil.e("定位经纬度坐标失败");

        location_fail_rl.setVisibility(View.VISIBLE);
        location_fail_text.setText("定位失败，错过了精彩推荐");
        location_fail_refresh_tv.setText(getString(R.string.local_location_fail_refresh));
        isLocateFailFlag = true;

        // A new listener replaces the previous one on every failure, so repeated failures never
        // stack listeners.
        location_fail_refresh_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("kwd", "重新获取");
                map.put("blcity", "");
                map.put("alcity", "");
                CtripActionLogUtil.logTrace("o_ddt_home_locate_click", map);
                DdtLogUtil.e("点击重新获取按钮埋点：" + map.toString());
                //6.0以上的状况
                requestPermission();

                location_fail_rl.setVisibility(View.GONE);
                lastLocationReq = DdtLocationManager.startLocating(mContext, LocalHomeFragment.this);
                return;
            }
        });

        //如果没有缓存，就弹框多目的地
        if (!MultiDestinationUtils.hasCache(mContext)) {
            MultiDestinationUtils.popupMultiDestinationDialog(this);
        }

    }


    /**
     * 6.0及以上请求定位权限
     */
    private void requestPermission() {
        // Below API 23, location permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, "android.permission.ACCESS_FINE_LOCATION");
            addPermission(permissionsList, "android.permission.ACCESS_COARSE_LOCATION");
            if (permissionsList.size() > 0) {
                // Only permissions not yet granted are requested. Request code 101 identifies this
                // request in the permission result.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 101);
            }
        }
    }

    /**
     * Adds the permission to the list only when it is not granted. Returns true when it is already
     * granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

}

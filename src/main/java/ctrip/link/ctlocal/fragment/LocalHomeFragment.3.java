package ctrip.link.ctlocal.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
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
import ctrip.link.ctlocal.activity.SettingsActivity;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.HomeAlbumSender;
import ctrip.link.ctlocal.tcp.commonmodel.Album;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ShareUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home Fragment
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {


    private View mRootView;

    private DdtBaseActivity mContext;
    private HomeAlbumSender homeAlbumSender;
    private ArrayList<Album> homeAlbumInfos = new ArrayList<>();
    private LayoutInflater mInflater;
    private double mLatitude = 31.221875;   //默认定位的经纬度：上海
    private double mLongitude = 121.351682;
    LocationManager locationManager;

    /**
     * Cached albums are read first; any exception here, including from the cache read or the cast,
     * ends the call before a request is made. With no cache a request is always sent, whatever the
     * two flags say.
     */
    private void getHomeAlbumData(boolean needRefreshCache, boolean forceRefresh) {

        try {
            ArrayList<Album> doories_cache_list = (ArrayList<Album>) SAVE.readObjectFromFile(mContext, "HOME_ALBUM_DATA_CACHE");
            if (doories_cache_list != null && needRefreshCache) {
                // 有缓存时先用缓存初始化
                initAlbumModule(doories_cache_list);
            }

            // So needRefreshCache=true with forceRefresh=false shows the cache and stops, and with
            // forceRefresh=true it shows the cache and then refreshes it from the server.
            if (doories_cache_list != null && !forceRefresh) {
                // 有缓存且不强制刷新时不再请求
                return;
            }

            // Any sender still held is cancelled before a new one replaces it, so one
            // HomeAlbumSender field is the only handle kept.
            if (homeAlbumSender != null) {
                homeAlbumSender.cancelSender();
            }
            // The request uses the current mLatitude and mLongitude, which stay at the default
            // coordinates until something replaces them.
            homeAlbumSender = new HomeAlbumSender(mContext, mLatitude, mLongitude);
            homeAlbumSender.send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean isSuccess, final Object obj) {
                    if (isSuccess) {
                        // The list swap, the cache write and the rendering run on the UI thread,
                        // because initAlbumModule works on the fragment's views.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The old list is cleared before the field is pointed at the new
                                // result, so anything still holding the old list sees it empty.
                                if (homeAlbumInfos != null)
                                    homeAlbumInfos.clear();
                                homeAlbumInfos = (ArrayList<Album>) obj;
                                SAVE.saveObjectToFile(mContext, "HOME_ALBUM_DATA_CACHE", homeAlbumInfos);
                                if (homeAlbumInfos != null) {
                                    initAlbumModule(homeAlbumInfos);
                                } else {
                                    DdtLogUtil.e("getHomeAlbumData()函数中请求成功但无数据");
                                }
                            }
                        });
                    } else {
                        DdtLogUtil.e("getHomeAlbumData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the GPS provider is off; with GPS on, nothing is shown.
     */
    private void initGpsLocate() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
            dlg.setTitle("当前位置无法获取");
            dlg.setMessage("建议您开启系统位置权限，请在系统设置里打开");
            // Cancelling turns the location failure banner into a shortcut to the system location
            // settings, and logs a click trace before opening them.
            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    location_fail_rl.setVisibility(View.VISIBLE);
                    location_fail_text.setText("开启GPS定位服务，发现身边景点美食");
                    location_fail_refresh_tv.setText("立即开启");
                    location_fail_refresh_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, params);
                            params.put("pagecode", "10320664100");
                            params.put("pagetab", "ddt");
                            params.put("pagebu", "ddt_home");
                            params.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            params.put("kwd", "立即开启");
                            params.put("blcity", "");
                            params.put("alcity", "");
                            CtripActionLogUtil.logTrace("o_ddt_home_locate_click", params);

                            DdtLogUtil.e("点击立即开启按钮埋点：" + params.toString());

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                        }
                    });
                }
            });
            // The positive button goes straight to settings. AlertDialog buttons dismiss the
            // dialog on their own, so there is no explicit dismiss here.
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //跳转GPS设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                }
            });
            dlg.show();
            // The color is set after show() because AlertDialog.getButton returns null until the
            // dialog has been shown.
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF008CE6);
        }
    }

    private FrameLayout coupon_img_fl;
    private RelativeLayout location_rl;
    private TextView arrow_down;
    private TextView destinationChineseName;
    private TextView destinationEnglishName;
    private RelativeLayout destinationLayout;

    private RelativeLayout recommend_1;
    private RelativeLayout recommend_2;
    private RelativeLayout recommend_1_below;
    private RelativeLayout recommend_2_below;
    private RelativeLayout location_fail_rl;
    private TextView location_fail_text;
    private TextView location_fail_refresh_tv;
    private RelativeLayout tomorrow_recommend_1;
    private RelativeLayout tomorrow_recommend_2;
    private RelativeLayout tomorrow_recommend_1_below;
    private RelativeLayout tomorrow_recommend_2_below;

    private TextView recommend_1_sub1_more;
    private TextView recommend_2_sub1_more;

    private TextView tomorrow_recommend_1_sub1_more;
    private TextView tomorrow_recommend_2_sub1_more;

    private View recommendTodayWhole;
    private View recommendTomorrowWhole;
    LinearLayout today_recommend_ll;
    LinearLayout tomorrow_recommend_ll;
    private LinearLayout recommend_whole_ll;
    /**
     * Builds two independent copies of the same recommend page, one for today and one for
     * tomorrow. Each copy's children are looked up by the same ids inside its own inflated tree,
     * so the two sets of fields never share a view.
     */
    private void initView() {

        coupon_img_fl = (FrameLayout) mRootView.findViewById(R.id.coupon_img_fl);
        LinearLayout settings_icon_ll = (LinearLayout) mRootView.findViewById(R.id.settings_icon_ll);

        // Inflating with a null parent means the root's layout params are not applied until the
        // view is added to a container.
        recommendTodayWhole = mInflater.inflate(R.layout.recommend_view_pager_item, null);
        recommendTomorrowWhole = mInflater.inflate(R.layout.recommend_view_pager_item, null);
        today_recommend_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.today_recommend_ll);
        tomorrow_recommend_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.today_recommend_ll);
        today_recommend_ll.setVisibility(View.GONE);
        tomorrow_recommend_ll.setVisibility(View.GONE);

        recommend_whole_ll = (LinearLayout) mRootView.findViewById(R.id.recommend_whole);

        recommend_1 = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1);
        recommend_1_below = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below);
        recommend_2 = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2);
        recommend_2_below = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below);
        tomorrow_recommend_1 = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1);
        tomorrow_recommend_1_below = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below);
        tomorrow_recommend_2 = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2);
        tomorrow_recommend_2_below = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below);

        recommend_1_sub1_more = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1_more);
        recommend_2_sub1_more = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1_more);

        tomorrow_recommend_1_sub1_more = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1_more);
        tomorrow_recommend_2_sub1_more = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1_more);


        // Every recommend block starts hidden.
        recommend_1.setVisibility(View.GONE);
        recommend_1_below.setVisibility(View.GONE);
        recommend_2.setVisibility(View.GONE);
        recommend_2_below.setVisibility(View.GONE);
        tomorrow_recommend_1.setVisibility(View.GONE);
        tomorrow_recommend_1_below.setVisibility(View.GONE);
        tomorrow_recommend_2.setVisibility(View.GONE);
        tomorrow_recommend_2_below.setVisibility(View.GONE);

        // The settings entry is hidden here, but its click handler is still wired.
        settings_icon_ll.setVisibility(View.GONE);
        settings_icon_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in member goes to the settings page. Otherwise the login flow starts
                // with request code 1000.
                if (CtripLoginManager.isMemberLogin()) {
                    Intent intent = new Intent(mContext, SettingsActivity.class); //“设置”页
                    startActivity(intent);
                } else {
                    CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
                    builder.setShowMemberOrNot(false);
                    CtripLoginModel loginmodel = builder.creat();
                    CtripLoginManager.goLogin(loginmodel, mContext, 1000);
                }
            }
        });

        LinearLayout layout1 = (LinearLayout) mRootView.findViewById(R.id.location_and_recommand_ll);

        // This uses mAnmationDuration (260 ms). Field initializers run before any method, so
        // declaring it below the animations does not matter.
        today_animation0ForPage1.setDuration(mAnmationDuration);
        today_animation1ForPage1.setDuration(mAnmationDuration);
        today_animation0ForPage2.setDuration(mAnmationDuration);
        today_animation1ForPage2.setDuration(mAnmationDuration);

        tomorrow_animation0ForPage1.setDuration(mAnmationDuration);
        tomorrow_animation1ForPage1.setDuration(mAnmationDuration);
        tomorrow_animation0ForPage2.setDuration(mAnmationDuration);
        tomorrow_animation1ForPage2.setDuration(mAnmationDuration);

        location_rl = (RelativeLayout) mRootView.findViewById(R.id.location_rl);
        location_rl.setVisibility(View.GONE);

        arrow_down = (TextView) mRootView.findViewById(R.id.multi_destination_arrow);
        setIconfont(arrow_down);

        destinationChineseName = (TextView) mRootView.findViewById(R.id.place_name_cn);
        destinationEnglishName = (TextView) mRootView.findViewById(R.id.place_name_english);

        destinationLayout = (RelativeLayout) mRootView.findViewById(R.id.destination_layout);

        // The header starts from the last saved city names. These reads may return nothing if no
        // city has been saved yet.
        String currentCityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
        String currentCityEnName = SAVE.readStringFromFile(mContext, "CITY_ENGLISH_NAME");
        setHeader(true, currentCityName, currentCityEnName);

        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDestinationUtils.click2showMultiDestinationDialog(LocalHomeFragment.this);
            }
        });

    }

    /**
     * Share builds one JSON entry per channel. All entries share the same link and image, and
     * differ only in shareType, title and text.
     */
    private void initShare() {
        TextView local_share = (TextView) mRootView.findViewById(R.id.local_share);
        setIconfont(local_share);
        local_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String currentCityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
                    JSONArray ja = new JSONArray();
                    String longUrl = "";
                    // The link host follows the app environment: "fat" and "uat" get their own
                    // hosts, and any other value gets the production host.
                    if ("fat".equals(LocalConfig.GetAppEnv())) {
                        longUrl = "https://m.fat.travel-app.example/webapp/vacations/localtone/index";
                    } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                        longUrl = "https://m.uat.travel-app.example/webapp/vacations/localtone/index";
                    } else {
                        longUrl = "https://m.travel-app.example/webapp/vacations/localtone/index";
                    }
                    String currentCityID = SAVE.readStringFromFile(mContext, "CITY_ID");
                    // The city id comes from the saved CITY_ID. When it is absent or empty, 725 is
                    // used instead.
                    if (!TextUtils.isEmpty(currentCityID)) {
                        longUrl += "?cityid=" + currentCityID;
                    } else {
                        longUrl += "?cityid=725";
                    }
                    String imgUrl = "";
                    // The share image is the first product of the first album. The inner try keeps
                    // imgUrl empty when that album has no products, so sharing still goes ahead.
                    if (homeAlbumInfos != null && homeAlbumInfos.size() > 0) {
                        try {
                            imgUrl = homeAlbumInfos.get(0).products.get(0).imgUrl;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "WeixinFriend");
                    jo.put("title", "你们还在搜刮" + currentCityName + "攻略，我却用它变身高级玩家……");
                    jo.put("text", "最热酷玩、地道吃喝，痛快一手掌握！还要什么老司机，你就是" + currentCityName + "通！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "WeixinCircle");
                    jo.put("title", "小白如何装成老司机？秒懂！上次去" + currentCityName + "，要是有它该多好。");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "QQ");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下我新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "QQZone");
                    jo.put("title", "你以为不看攻略不做行程，有它就能秒变" + currentCityName + "老司机吗？");
                    jo.put("text", "告诉你，还真是！把它装在手心，" + currentCityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "SMS");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "Email");
                    jo.put("title", "你以为不看攻略不做行程，有它就能秒变" + currentCityName + "老司机吗？ ");
                    jo.put("text", "告诉你，还真是！把它装在手心，" + currentCityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "Copy");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    ShareUtil.homeCallCustomShare(ja, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first animation of each pair keeps the width near full (1.0 to 0.97) and collapses the
     * height to 0. The second animation reverses that. Both pivot at the horizontal center and 45%
     * down the parent.
     */
    private ScaleAnimation today_animation0ForPage1 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation today_animation1ForPage1 = new ScaleAnimation(0.97f, 1.0f, 0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);

    /**
     * Each page and day has its own instance, because an Animation keeps its own running state and
     * one instance cannot drive two views independently.
     */
    private ScaleAnimation today_animation0ForPage2 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation today_animation1ForPage2 = new ScaleAnimation(0.97f, 1.0f, 0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);

    private ScaleAnimation tomorrow_animation0ForPage1 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation tomorrow_animation1ForPage1 = new ScaleAnimation(0.97f, 1.0f, 0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);

    private ScaleAnimation tomorrow_animation0ForPage2 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation tomorrow_animation1ForPage2 = new ScaleAnimation(0.97f, 1.0f, 0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.45f);

    /**
     * This is the duration, in milliseconds, for all eight scale animations, applied in initView.
     */
    private int mAnmationDuration = 260;

}

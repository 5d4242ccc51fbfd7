/*
 * Shows a product list for one navigation category and lets the user re-sort it from a drop-down
 * popup and filter it from a second popup of flowing tag buttons. Data comes through
 * PageListSender, using the cached coordinates, the sort type held in StaticData and the confirmed
 * tag ids. onCreate reads the coordinates, then initIndex resets the sort type, wires the views,
 * builds the RecyclerView adapter and the sort popup, and starts the first request; the tag popup
 * is built only once a successful reply carries tags. Every sort change or confirmed filter calls
 * getPageListData again, which swaps the adapter data on success or shows a retry view after a
 * delay on failure. Along the way the activity sends trace events for page load, sort and filter
 * clicks, item exposure, info and consult clicks, and refreshes a floating consult button and an
 * unread-message dot in onResume.
 */
package ctrip.link.ctlocal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.adapter.PageListRecyclerAdapter;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.PageListAllTagInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.PageListSender;
import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ShareUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current query lives in state shared between the popups and the request. The sort type sits
 * in StaticData and the confirmed tags in tagsIntegerList, tagsNameList and tagsIndexList.
 * getPageListData seeds those three lists together, and the tag popup's confirm button rebuilds
 * them together.
 */
public class ListPageActivity extends DdtBaseActivity {
    public static final String TAG = "hsq";
    private View parent_layout;
    private RecyclerView recyclerView;
    private TextView sort_tv, sort_arrow, tags_tv, tags_arrow;
    private ImageView info_tip;
    /**
     * Each flag mirrors whether its popup is showing. It is set when the header opens the popup
     * and cleared by the popup's dismiss listener, so a second tap on the header closes it.
     */
    private boolean isSortPopupWindowShow = false;
    private boolean istagsPopupWindowShow = false;
    private LayoutInflater mInflater;
    private Typeface mTypeface;

    private PageListRecyclerAdapter pageListRecyclerAdapter;
    /**
     * ARGB colours: blue marks the active header and selected sort row, dark grey marks inactive
     * text and unselected tags, and white is the text of a selected tag button.
     */
    private int blueColor = 0xff008ce6, blackColor = 0xff333333, whiteColor = 0xffffffff;
    /**
     * TextViews of the tag buttons in creation order, with position 0 being the 所有类别 button. Each
     * view's tag string holds its selection state: "-1" means unselected and any other value means
     * selected.
     */
    private ArrayList<TextView> tagsTvList = new ArrayList<>();
    private ArrayList<Integer> tagsIntegerList = new ArrayList<>(); //用户真实选择的类别id
    private ArrayList<String> tagsNameList = new ArrayList<>(); //用户真实选择的类别的名称
    private ArrayList<Integer> tagsIndexList = new ArrayList<>(); //标记类别展示选中下标

    /**
     * Products from the latest successful reply. The list is replaced wholesale on each reply, and
     * its first item supplies the share image.
     */
    private ArrayList<ProductInfo> pageListInfos = new ArrayList<>();
    /**
     * Tags from the first reply that carried any, with a 所有类别 entry (id "0") inserted at position
     * 0. The confirm handler reads this list and tagsTvList at the same position.
     */
    private ArrayList<PageListAllTagInfo> pageListAllTagInfos = new ArrayList<>();
    private LoadingDialogFragment loadingDialog;
    /**
     * Read from cached files in onCreate; each stays 0.0 if its read fails.
     */
    private double mLatitude, mLongitude;
    private PageListSender pageListSender;

    private TextView all_tv, near_tv, evaluate_tv, low_price_tv, high_price_tv;
    private TextView all_check_tv, near_check_tv, evaluate_check_tv, low_price_check_tv, high_price_check_tv;
    /**
     * Sent as the category key in requests and in the share link. initView overwrites it with the
     * intent extra whenever an intent exists, which gives null if the extra is absent.
     */
    private String navagitionId = "1";
    /**
     * Despite the name, this becomes true once the tag popup has been built. It stops later
     * replies from rebuilding the popup and replacing the user's tag buttons.
     */
    private boolean isFirstRequest = false;

    private LinearLayout sort_and_all_ll, load_fail_whole_ll, reload_out_ll;
    private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5;
    private PopupWindow wholeLoadingPopupWindow, consultPopupWindow;
    /**
     * Estimated pixel width of one character at 13.33sp, used by createTags to size tag buttons.
     */
    private int mOneFontWidth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DdtLogUtil.e("ListPageActivity执行onCreate");
        setContentView(R.layout.page_list_layout);
        // Typeface that setIconfont applies to the arrow, button and check TextViews, so their
        // text renders in this asset font.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        mInflater = LayoutInflater.from(mContext);

        mOneFontWidth = AndroidUtil.sp2px(mContext, (float) 13.33);

        // The cached values come back as Object and are unboxed to double. A missing value (null)
        // or a non-Double value throws, is caught here, and leaves that coordinate at 0.0, so
        // requests are still sent.
        try {
            mLatitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LAT_MODIFY");
            mLongitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LON_MODIFY");
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("DetailOrderKnowActivity中从缓存取经纬度异常");
        }

        initIndex();
    }

    private void initIndex() {
        // Reset before the first request so PageListSender reads sort type 0 (综合推荐) rather than a
        // value left in StaticData by an earlier visit.
        StaticData.setSortTypeListPage(0); //每次进入页面初始话为0
        // Order matters: initView sets navagitionId and creates the header and failure views, the
        // adapter must exist before the request callback calls setData, and the sort popup writes
        // to the header views.
        initView();
        initPageListAdapter();
        initClickAllRecommend();
        getPageListData();
    }

    private void initView() {
        parent_layout = findViewById(R.id.parent_layout);

        Intent intent = getIntent();
        // Reads the category id and display name; the name goes into StaticData, where the title,
        // adapter and trace events read it.
        if (intent != null) {
            navagitionId = intent.getStringExtra("navigationId");
            StaticData.setNavigationName(intent.getStringExtra("navicationName"));
        }

        TextView top_theme_name = (TextView) findViewById(R.id.top_theme_name);
        top_theme_name.setText(StaticData.getNavigationName());

        LinearLayout back_btn_ll = (LinearLayout) findViewById(R.id.back_btn_ll);
        TextView back_btn_tv = (TextView) findViewById(R.id.back_btn_tv);
        setIconfont(back_btn_tv);

        back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands result code 4369 back to the calling activity before finishing.
                setResult(4369);
                finish();
            }
        });

        RelativeLayout info_btn_rl = (RelativeLayout) findViewById(R.id.info_btn_rl);
        TextView info_btn_tv = (TextView) findViewById(R.id.info_btn_tv);
        setIconfont(info_btn_tv);

        info_btn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening messages needs a member login. Without one, the login page is started
                // with request code 1003 and the click ends without being traced.
                if (!CtripLoginManager.isMemberLogin()) {
                    CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                    loginBuilder.setShowMemberOrNot(false);
                    CtripLoginModel loginModel = loginBuilder.creat();
                    CtripLoginManager.goLogin(loginModel, ((Activity) mContext), 1003);
                    return;
                }
                String url = "ctrip://wireless/tour_message";
                Uri uri = Uri.parse(url);
                // Messages open by routing the fixed URI through the bus action tour/handleURL.
                Bus.callData(ListPageActivity.this, "tour/handleURL", uri);

                Map<String, Object> map = new HashMap<>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664101");
                map.put("pagetab", "lcg");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                // isnew reports the unread dot that onResume sets: 1 when visible, 0 when gone. An
                // INVISIBLE dot adds no isnew key.
                if (info_tip.getVisibility() == View.VISIBLE) {
                    map.put("isnew", 1);
                } else if (info_tip.getVisibility() == View.GONE) {
                    map.put("isnew", 0);
                }
                CtripActionLogUtil.logTrace("o_pkg_list_news_app", map);
                DdtLogUtil.e("列表页信息按钮通知点击埋点：" + map.toString());

            }
        });

        LinearLayout share_btn_ll = (LinearLayout) findViewById(R.id.share_btn_ll);
        TextView share_btn_tv = (TextView) findViewById(R.id.share_btn_tv);
        setIconfont(share_btn_tv);

        share_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any JSON or file error in the block below is caught, in which case
                // listPageCallCustomShare is not reached and nothing is shared.
                try {

                    String cityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");

                    // One JSON array holds a share entry per channel. Every entry uses the same
                    // link and image and differs only in shareType, title and text, with the
                    // cached city name spliced into the texts.
                    JSONArray base_data = new JSONArray();

                    String linkUrl;
                    // The link host follows the app environment from LocalConfig; any value other
                    // than fat or uat gets the production host.
                    if ("fat".equals(LocalConfig.GetAppEnv())) {
                        linkUrl = "https://m.fat.travel.example/webapp/vacations/localtone/list";
                    } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                        linkUrl = "https://m.uat.travel.example/webapp/vacations/localtone/list";
                    } else {
                        linkUrl = "https://m.travel.example/webapp/vacations/localtone/list";
                    }

                    // For example, navigationId 5 and cached city id 2 give the query
                    // ?type=1&key=5&cityid=2. With no cached city id, the fixed value 725 is used.
                    linkUrl += "?type=1&key=" + navagitionId;
                    String cityID = SAVE.readStringFromFile(mContext, "CITY_ID");
                    if (!TextUtils.isEmpty(cityID)) {
                        linkUrl += "&cityid=" + cityID;
                    } else {
                        linkUrl += "&cityid=725";
                    }
                    String imgUrl = "";
                    // The first product's image becomes the share image; with an empty product
                    // list it stays an empty string.
                    if (pageListInfos.size() > 0) {
                        try {
                            imgUrl = pageListInfos.get(0).getImgUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("linkUrl", linkUrl);
                    jsonObject1.put("shareType", "WeixinFriend");
                    jsonObject1.put("title", "你们还在搜刮" + cityName + "攻略，我却用它变身高级玩家……");
                    jsonObject1.put("text", "最热酷玩、地道吃喝，痛快一手掌握！还要什么老司机，你就是" + cityName + "通！");
                    jsonObject1.put("imageUrl", imgUrl);
                    base_data.put(jsonObject1);

                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("linkUrl", linkUrl);
                    jsonObject2.put("shareType", "WeixinCircle");
                    jsonObject2.put("title", "小白如何装成老司机？秒懂！上次去" + cityName + "，要是有它该多好。");
                    jsonObject2.put("text", "");
                    jsonObject2.put("imageUrl", imgUrl);
                    base_data.put(jsonObject2);

                    JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("linkUrl", linkUrl);
                    jsonObject3.put("shareType", "QQ");
                    jsonObject3.put("title", "快要去" + cityName + "了，却还在为怎么玩发愁？快来见识一下我新发现的黑科技……");
                    jsonObject3.put("text", "");
                    jsonObject3.put("imageUrl", imgUrl);
                    base_data.put(jsonObject3);

                    JSONObject jsonObject4 = new JSONObject();
                    jsonObject4.put("linkUrl", linkUrl);
                    jsonObject4.put("shareType", "QQZone");
                    jsonObject4.put("title", "你以为不看攻略不做行程，有它就能秒变" + cityName + "老司机吗？");
                    jsonObject4.put("text", "告诉你，还真是！把它装在手心，" + cityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jsonObject4.put("imageUrl", imgUrl);
                    base_data.put(jsonObject4);

                    JSONObject jsonObject5 = new JSONObject();
                    jsonObject5.put("linkUrl", linkUrl);
                    jsonObject5.put("shareType", "SMS");
                    jsonObject5.put("title", "快要去" + cityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jsonObject5.put("text", "");
                    jsonObject5.put("imageUrl", imgUrl);
                    base_data.put(jsonObject5);

                    JSONObject jsonObject6 = new JSONObject();
                    jsonObject6.put("linkUrl", linkUrl);
                    jsonObject6.put("shareType", "Email");
                    jsonObject6.put("title", "你以为不看攻略不做行程，有它就能秒变" + cityName + "老司机吗？ ");
                    jsonObject6.put("text", "告诉你，还真是！把它装在手心，" + cityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jsonObject6.put("imageUrl", imgUrl);
                    base_data.put(jsonObject6);

                    JSONObject jsonObject7 = new JSONObject();
                    jsonObject7.put("linkUrl", linkUrl);
                    jsonObject7.put("shareType", "Copy");
                    jsonObject7.put("title", "快要去" + cityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jsonObject7.put("text", "");
                    jsonObject7.put("imageUrl", imgUrl);
                    base_data.put(jsonObject7);

                    ShareUtil.listPageCallCustomShare(base_data, mContext);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.tags_select_ll);

        sort_tv = (TextView) findViewById(R.id.sort_tv);
        sort_arrow = (TextView) findViewById(R.id.sort_arrow);
        setIconfont(sort_arrow);
        tags_tv = (TextView) findViewById(R.id.tags_tv);
        tags_arrow = (TextView) findViewById(R.id.tags_arrow);
        setIconfont(tags_arrow);

        info_tip = (ImageView) findViewById(R.id.info_tip);

        //综合排序和更多类别
        sort_and_all_ll = (LinearLayout) findViewById(R.id.sort_and_all_ll);
        // The headers and list stay hidden, and the failure area shows with its retry row hidden,
        // until a reply arrives; the request callback swaps these visibilities.
        sort_and_all_ll.setVisibility(View.GONE);

        //加载失败刷新view
        load_fail_whole_ll = (LinearLayout) findViewById(R.id.load_fail_whole_ll);
        load_fail_whole_ll.setVisibility(View.VISIBLE);
        reload_out_ll = (LinearLayout) findViewById(R.id.reload_out_ll);
        reload_out_ll.setVisibility(View.GONE);
        TextView refesh_tv = (TextView) findViewById(R.id.refesh_tv);
        setIconfont(refesh_tv);
        LinearLayout reload_in_ll = (LinearLayout) findViewById(R.id.reload_in_ll);
        // Retry hides the retry row again and repeats the request with the current sort and tags.
        // On another failure the callback shows the row again after its delay.
        reload_in_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload_out_ll.setVisibility(View.GONE);
                getPageListData();
            }
        });
    }

    private void getPageListData() {
        // Seeds the 所有类别 selection (id 0, index 0) whenever no tag id is confirmed. That happens
        // on the first call, and after a confirm in which no selected tag's id parsed as an
        // integer.
        if (tagsIntegerList.size() == 0) { // 重写刷新列表页数据后，更多类别初始化为请求格式
            tagsIntegerList.add(0);
            tagsIndexList.add(0);
            tagsNameList.add("所有类别");
        }

        // Hands any earlier sender to cancelSender before it is replaced by the new one.
        if (pageListSender != null) pageListSender.cancelSender();

        // The sender gets the sort type from StaticData and the confirmed tag id list. The
        // callback receives flag true with the response body as a String on success.
        pageListSender = new PageListSender(mContext, mLatitude, mLongitude, StaticData.getSortTypeListPage(), tagsIntegerList, navagitionId);
        pageListSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean flag, Object obj) {
                if (flag) {
                    // runOnUiThread moves all view work onto the main thread, whichever thread
                    // runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The list views are made visible before parsing, so if parsing
                                // fails below, the previous products stay on screen.
                                sort_and_all_ll.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                load_fail_whole_ll.setVisibility(View.GONE);

                                // Exposure views are cleared before new data is bound, so items
                                // from the old list are not checked again.
                                StaticData.getListPageExprosureViews().clear();

                                String response_body = (String) obj;
                                com.alibaba.fastjson.JSONObject responseJsonObject = JSON.parseObject(response_body);
                                if (responseJsonObject != null) {
                                    com.alibaba.fastjson.JSONArray productsList = responseJsonObject.getJSONArray("products");
                                    if (productsList != null) {
                                        // The product list is replaced, not appended. A reply
                                        // without a products array leaves the previous products in
                                        // place.
                                        pageListInfos = (ArrayList<ProductInfo>) JSON.parseArray(productsList.toString(), ProductInfo.class);
                                        if (pageListInfos != null) {
                                            pageListRecyclerAdapter.setData(pageListInfos);
                                            pageListRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    com.alibaba.fastjson.JSONArray tagsList = responseJsonObject.getJSONArray("tags");
                                    // Only the first reply with tags builds the tag popup. Later
                                    // replies ignore tags, so the user's tag buttons and popup
                                    // listeners stay as they are.
                                    if (!isFirstRequest && tagsList != null) {
                                        pageListAllTagInfos = (ArrayList<PageListAllTagInfo>) JSON.parseArray(tagsList.toString(), PageListAllTagInfo.class);
                                        if (pageListAllTagInfos != null) {
                                            PageListAllTagInfo allTag = new PageListAllTagInfo();
                                            allTag.setTagId("0");
                                            allTag.setTagName("所有类别");
                                            // A 所有类别 tag with id "0" is put first, which makes it
                                            // button 0 in createTags and the id sent when nothing
                                            // specific is chosen.
                                            pageListAllTagInfos.add(0, allTag);
                                            initClickAllTagsSelect(pageListAllTagInfos);
                                            isFirstRequest = true;
                                        }
                                    }

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("pagetab", "lcg");
                                    map.put("locatecityid", StaticData.getLocateCityId());
                                    map.put("slcityid", "2");
                                    map.put("destcity", MultiDestinationUtils.getCacheCityName(mContext));
                                    map.put("kwd", StaticData.getNavigationName());
                                    map.put("issrch", 0);
                                    // isfilter is 0 only when the sole confirmed tag name is 所有类别.
                                    // For example, [所有类别] gives 0, while [A] or [A, B] gives 1.
                                    if (tagsNameList.size() == 1 && "所有类别".equals(tagsNameList.get(0))) {
                                        map.put("isfilter", 0);
                                    } else {
                                        map.put("isfilter", 1);
                                    }
                                    map.put("pkgnum", pageListInfos.size());
                                    CtripActionLogUtil.logTrace("o_pkg_list_load_app", map);
                                    DdtLogUtil.e("列表页有结果页载入：" + map.toString());


                                    // Schedules an exposure check, because newly bound items may
                                    // be visible without any scrolling.
                                    checkExposureMaidian();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DdtLogUtil.e("getPageListData()中解析数据失败");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This Handler is created on the main thread, so after 1400 ms it
                            // hides the headers and list and shows the failure area with its retry
                            // row.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sort_and_all_ll.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    load_fail_whole_ll.setVisibility(View.VISIBLE);
                                    reload_out_ll.setVisibility(View.VISIBLE);
                                }
                            }, 1400);
                        }
                    });
                    DdtLogUtil.e("getPageListData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }

    /**
     * Traces a sort or filter click with the category, sort label and confirmed tag names. The
     * value "确定" marks the tag popup's confirm button, for which the current sort_tv label is sent
     * instead. Names are joined with commas: [所有类别] gives 所有类别, and [A, B] gives A,B. Errors are
     * caught so tracing never interrupts the click.
     */
    private void sortAndFilterClickMaidian(String sequence) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pagetab", "lcg");
            map.put("locatecityid", StaticData.getLocateCityId());
            map.put("slcityid", "2");
            map.put("destcity", MultiDestinationUtils.getCacheCityName(mContext));
            map.put("kwd", StaticData.getNavigationName());
            map.put("sequence", "确定".equals(sequence) ? sort_tv.getText().toString() : sequence);
            if (tagsNameList.size() > 0) {
                String lcgfilter = tagsNameList.get(0);
                for (int i = 1; i < tagsNameList.size(); i++) {
                    lcgfilter = lcgfilter + "," + tagsNameList.get(i);
                }
                map.put("lcgfilter", lcgfilter);
            }
            CtripActionLogUtil.logTrace("o_pkg_list_filterclick_app", map);
            DdtLogUtil.e("筛选/排序项点击埋点：" + map.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sort popup once and wires its five rows. Each row maps to a sort type from 0 to 4
     * in StaticData, updates the header label and check mark, reloads the list and closes the
     * popup.
     */
    private void initClickAllRecommend() {
        View popupView = mInflater.inflate(R.layout.page_list_click_sort_layout, null);

        rl_1 = (RelativeLayout) popupView.findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) popupView.findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) popupView.findViewById(R.id.rl_3);
        rl_4 = (RelativeLayout) popupView.findViewById(R.id.rl_4);
        rl_5 = (RelativeLayout) popupView.findViewById(R.id.rl_5);

        all_tv = (TextView) popupView.findViewById(R.id.all_tv);
        near_tv = (TextView) popupView.findViewById(R.id.near_tv);
        evaluate_tv = (TextView) popupView.findViewById(R.id.evaluate_tv);
        low_price_tv = (TextView) popupView.findViewById(R.id.low_price_tv);
        high_price_tv = (TextView) popupView.findViewById(R.id.high_price_tv);

        all_check_tv = (TextView) popupView.findViewById(R.id.all_check_tv);
        near_check_tv = (TextView) popupView.findViewById(R.id.near_check_tv);
        evaluate_check_tv = (TextView) popupView.findViewById(R.id.evaluate_check_tv);
        low_price_check_tv = (TextView) popupView.findViewById(R.id.low_price_check_tv);
        high_price_check_tv = (TextView) popupView.findViewById(R.id.high_price_check_tv);
        setIconfont(all_check_tv);
        setIconfont(near_check_tv);
        setIconfont(evaluate_check_tv);
        setIconfont(low_price_check_tv);
        setIconfont(high_price_check_tv);

        LinearLayout sort_select_ll = (LinearLayout) findViewById(R.id.sort_select_ll);

        PopupWindow sortPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        sortPopupWindow.setTouchable(true);
        // Focusable, so the popup takes key input such as back. The empty BitmapDrawable gives it
        // a non-null background, which PopupWindow on older platform versions needs before it will
        // close on back.
        sortPopupWindow.setFocusable(true);
        sortPopupWindow.setOutsideTouchable(false);
        sortPopupWindow.setAnimationStyle(0);// 动画效果
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        View transparency_layer = popupView.findViewById(R.id.transparency_layer);
        // Tapping the popup's transparency_layer view closes it.
        transparency_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopupWindow.dismiss();
            }
        });

        sort_select_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On every tap the sort header turns blue and the tags header black, whether the
                // popup opens or closes.
                sort_tv.setTextColor(blueColor);
                sort_arrow.setTextColor(blueColor);
                tags_tv.setTextColor(blackColor);
                tags_arrow.setTextColor(blackColor);
                // Either the flag or isShowing counts as open, so a header tap while the popup
                // shows closes it. The dismiss listener then clears the flag and restores the down
                // arrow.
                if (isSortPopupWindowShow || sortPopupWindow.isShowing()) {
                    sortPopupWindow.dismiss();
                } else {
                    isSortPopupWindowShow = true;
                    sort_arrow.setText(getString(R.string.list_page_up_arrow));
                    sortPopupWindow.showAsDropDown(sort_select_ll);
                }
            }
        });

        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isSortPopupWindowShow) {
                    isSortPopupWindowShow = false;
                }
                sort_arrow.setText(getString(R.string.list_page_down_arrow));
            }
        });

        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tv = "综合推荐";
                // Each row handler clears every row through initClickRecommendReset and then
                // highlights only its own, so exactly one row shows a check mark after a choice.
                initClickRecommendReset();
                sort_tv.setText(tv);
                all_tv.setTextColor(blueColor);
                all_check_tv.setVisibility(View.VISIBLE);
                // Sort types 0 to 4 correspond to rows 1 to 5 in order. getPageListData reads the
                // value from StaticData when it builds the sender, so it must be set before that
                // call.
                StaticData.setSortTypeListPage(0);
                getPageListData();
                sortPopupWindow.dismiss();
                sortAndFilterClickMaidian(tv);
            }
        });


        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tv = "离我最近";
                // The click is traced before the GPS check below, so it is traced even when the
                // distance sort is not applied.
                sortAndFilterClickMaidian(tv);
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // The distance sort is applied only when the GPS provider is enabled. Otherwise
                // the sort stays unchanged, the popup stays open, and a dialog offers the system
                // location settings screen.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    initClickRecommendReset();
                    sort_tv.setText(tv);
                    near_tv.setTextColor(blueColor);
                    near_check_tv.setVisibility(View.VISIBLE);
                    StaticData.setSortTypeListPage(1);
                    getPageListData();
                    sortPopupWindow.dismiss();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
                    dialog.setTitle("当前位置无法获取");
                    dialog.setMessage("建议您开启系统位置权限，请在系统设置里打开");
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent startLocalServiceIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(startLocalServiceIntent, 0);
                        }
                    });
                    dialog.show();
                    // The dialog's buttons exist only after show(), so the positive button is
                    // recoloured here; 0xff008ce6 is the same value as blueColor.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff008ce6);
                }
            }
        });

        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tv = "评价最好";
                sortAndFilterClickMaidian(tv);
                initClickRecommendReset();
                sort_tv.setText(tv);
                evaluate_tv.setTextColor(blueColor);
                evaluate_check_tv.setVisibility(View.VISIBLE);
                StaticData.setSortTypeListPage(2);
                getPageListData();
                sortPopupWindow.dismiss();
            }
        });

        rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tv = "价格最低";
                sortAndFilterClickMaidian(tv);
                initClickRecommendReset();
                sort_tv.setText(tv);
                low_price_tv.setTextColor(blueColor);
                low_price_check_tv.setVisibility(View.VISIBLE);
                StaticData.setSortTypeListPage(3);
                getPageListData();
                sortPopupWindow.dismiss();
            }
        });

        rl_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tv = "价格最高";
                sortAndFilterClickMaidian(tv);
                initClickRecommendReset();
                sort_tv.setText(tv);
                high_price_tv.setTextColor(blueColor);
                high_price_check_tv.setVisibility(View.VISIBLE);
                StaticData.setSortTypeListPage(4);
                getPageListData();
                sortPopupWindow.dismiss();
            }
        });
    }

    /**
     * Lays the tags out as rows of buttons in tagsLl, starting a new row when the next button
     * would not fit. A button's width is estimated as its character count times mOneFontWidth plus
     * 37.67dp, against a row budget of screen width minus 37.67dp. For example, with a 967px
     * budget, 40px per character and 113px padding, a 4-character tag needs 273px: three such tags
     * fit (148px left) and the fourth starts row two. The method also refills tagsTvList and
     * attaches each button's tap logic.
     */
    private void createTags(LinearLayout tagsLl, ArrayList<PageListAllTagInfo> tagsData) {
        tagsLl.removeAllViews();
        FrameLayout out_framelayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
        LinearLayout out_ll = (LinearLayout) out_framelayout.findViewById(R.id.flow_tag_out_ll);
        out_ll.setGravity(Gravity.CENTER_VERTICAL);
        tagsLl.addView(out_framelayout);
        int ll_count = 1;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, (float) 37.67);
        int needWidth, tagSize = tagsData.size();
        // tagsTvList is cleared so its positions restart at 0 and follow the order of the buttons
        // created below.
        if (tagsTvList != null) tagsTvList.clear();
        for (int i = 0; i < tagSize; i++) {
            String tagName = tagsData.get(i).getTagName();
            // A tag with an empty name gets no button.
            if (!TextUtils.isEmpty(tagName)) {
                needWidth = tagName.length() * mOneFontWidth + AndroidUtil.dp2px(mContext, (float) 37.67);
                // The comparison is strict, so a tag that would fill the row exactly goes to a new
                // row instead, unless the current row is still empty.
                if (remainWidth > needWidth || out_ll.getChildCount() == 0) {
                    final FrameLayout tag_framelayout = (FrameLayout) mInflater.inflate(R.layout.page_list_flow_tags, null);
                    final TextView tag_tv = (TextView) tag_framelayout.findViewById(R.id.tv);
                    tag_tv.setText(tagName);
                    // "-1" marks a button unselected; a different tag string means selected.
                    tag_tv.setTag("-1");
                    tagsTvList.add(tag_tv);

                    if (i == 0) {  //全部类别默认选中
                        tag_tv.setTag("0");
                        tag_tv.setTextColor(whiteColor);
                        tag_tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                    }

                    final int finalI = i;
                    tag_framelayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These tap rules keep 所有类别 and specific tags mutually exclusive and
                            // always leave at least one button selected. An unselected 所有类别 tap
                            // clears every other tag, and an unselected specific tag clears 所有类别.
                            // Tapping a selected specific tag deselects it, reselecting 所有类别 if no
                            // specific tag remains, while a selected 所有类别 tap changes nothing.
                            // These are view states only until confirm copies them into the tag
                            // lists.
                            if (tagsTvList != null && tagsTvList.size() > 0) {
                                if ("-1".equals(tag_tv.getTag())) {
                                    if (finalI == 0) {  //后点击全部类别
                                        tag_tv.setTag("0");
                                        tag_tv.setTextColor(whiteColor);
                                        tag_tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                                        TextView tvi;
                                        for (int i = 1; i < tagsTvList.size(); i++) {  //除了全部的类别都默认不选中
                                            tvi = tagsTvList.get(i);
                                            tvi.setTag("-1");
                                            tvi.setTextColor(blackColor);
                                            tvi.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_before_background));
                                        }
                                    } else if (finalI != 0) { //后点击非全部类别
                                        TextView tv0 = tagsTvList.get(0);
                                        tv0.setTag("-1");
                                        tv0.setTextColor(blackColor);
                                        tv0.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_before_background));
                                        // The tag string becomes the button's index, for example
                                        // "3"; any value other than "-1" counts as selected.
                                        tag_tv.setTag("" + finalI);
                                        tag_tv.setTextColor(whiteColor);
                                        tag_tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                                    }
                                } else {
                                    if (finalI != 0) {
                                        tag_tv.setTag("-1");
                                        tag_tv.setTextColor(blackColor);
                                        tag_tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_before_background));
                                    }

                                    boolean setAllTagSelectFlag = true;
                                    for (int i = 1; i < tagsTvList.size(); i++) {
                                        if (!"-1".equals(tagsTvList.get(i).getTag())) { //除了全部外都发现有标记
                                            setAllTagSelectFlag = false;
                                        }
                                    }

                                    if (setAllTagSelectFlag) {
                                        tagsTvList.get(0).setTag("0");
                                        tagsTvList.get(0).setTextColor(whiteColor);
                                        tagsTvList.get(0).setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                                    }
                                }
                            }
                        }
                    });
                    out_ll.addView(tag_framelayout);
                    // The row budget shrinks by the placed button's estimated width, so later tags
                    // are measured against what is left.
                    remainWidth -= needWidth;
                } else {
                    // Starts a new empty row, resets the width budget, and decrements i so the
                    // same tag is retried. Because the new row is empty, the child-count check
                    // always places the tag, so the loop moves on.
                    FrameLayout out_framelayout1 = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
                    out_ll = (LinearLayout) out_framelayout1.findViewById(R.id.flow_tag_out_ll);
                    out_ll.setGravity(Gravity.CENTER_VERTICAL);
                    out_ll.removeAllViews();
                    tagsLl.addView(out_framelayout1);
                    ll_count++;
                    remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, (float) 37.67);
                    i--;
                }
            }
        }
    }


    /**
     * Builds the tag popup from the first reply's tag list and wires the tags header, reset and
     * confirm buttons. No click listener is set on the tags header anywhere in this activity
     * before this runs.
     */
    private void initClickAllTagsSelect(final ArrayList<PageListAllTagInfo> pageListAllTagInfos) {
        View popupView = mInflater.inflate(R.layout.page_list_click_tags_select_layout, null);
        LinearLayout tags_ll = (LinearLayout) popupView.findViewById(R.id.tags_ll);
        createTags(tags_ll, pageListAllTagInfos);

        // The popup is set up like the sort popup: focusable, with an empty non-null background,
        // and closed by a tap on its transparency_layer.
        PopupWindow tagsPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        tagsPopupWindow.setTouchable(true);
        tagsPopupWindow.setFocusable(true);
        tagsPopupWindow.setOutsideTouchable(false);
        tagsPopupWindow.setAnimationStyle(0);// 动画效果
        tagsPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        View transparency_layer = popupView.findViewById(R.id.transparency_layer);
        transparency_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsPopupWindow.dismiss();
            }
        });

        LinearLayout tags_select_ll = (LinearLayout) findViewById(R.id.tags_select_ll);
        tags_select_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_tv.setTextColor(blackColor);
                sort_arrow.setTextColor(blackColor);
                tags_tv.setTextColor(blueColor);
                tags_arrow.setTextColor(blueColor);

                // Opening the popup discards unconfirmed taps. All buttons are first cleared, then
                // the buttons at the indexes in tagsIndexList (the last confirmed selection) are
                // reselected; any index beyond the current button count is skipped.
                int size = tagsTvList.size();
                int selectSize = tagsIntegerList.size();
                for (int i = 0; i < size; i++) { //默认全部重置不选中
                    TextView tv = tagsTvList.get(i);
                    tv.setTag("-1");
                    tv.setTextColor(blackColor);
                    tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_before_background));
                }
                for (int i = 0; i < selectSize; i++) { //默认已选中的选中
                    int index = tagsIndexList.get(i);
                    if (index < size) {
                        TextView tv = tagsTvList.get(index);
                        tv.setTag("0");
                        tv.setTextColor(whiteColor);
                        tv.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                    }
                }

                // Same open/close toggle as the sort header: a tap while the popup shows closes
                // it, and the dismiss listener clears the flag and resets the arrow.
                if (istagsPopupWindowShow || tagsPopupWindow.isShowing()) {
                    tagsPopupWindow.dismiss();
                } else {
                    istagsPopupWindowShow = true;
                    tags_arrow.setText(getString(R.string.list_page_up_arrow));
                    tagsPopupWindow.showAsDropDown(tags_select_ll);
                }
            }
        });

        tagsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (istagsPopupWindowShow) {
                    istagsPopupWindowShow = false;
                }
                tags_arrow.setText(getString(R.string.list_page_down_arrow));
            }
        });

        TextView reset = (TextView) popupView.findViewById(R.id.reset);
        TextView confirm = (TextView) popupView.findViewById(R.id.confirm);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only returns the buttons to 所有类别 alone; nothing is requested until
                // confirm.
                int size = tagsTvList.size();
                for (int i = 0; i < size; i++) {
                    TextView tvi = tagsTvList.get(i);
                    if (i == 0) {
                        tvi.setTag("0");
                        tvi.setTextColor(whiteColor);
                        tvi.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_after_background));
                    } else {
                        tvi.setTag("-1");
                        tvi.setTextColor(blackColor);
                        tvi.setBackground(getResources().getDrawable(R.drawable.page_list_tags_click_before_background));
                    }
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the selected buttons into the three tag lists, builds the header label,
                // and reloads. With only button 0 selected, the lists become [0], [所有类别] and [0].
                // With two specific tags selected, the label is their texts joined by "/", for
                // example A/B.
                int size = tagsTvList.size();
                tagsIntegerList.clear();
                tagsNameList.clear();
                String text = "";
                int showNum = 0;
                if (tagsIndexList != null) tagsIndexList.clear();
                for (int i = 0; i < size; i++) {
                    TextView tv = tagsTvList.get(i);

                    if (!"-1".equals(tv.getTag())) {
                        tagsIndexList.add(i);
                        // The index is recorded before parsing, so a tag whose id is not an
                        // integer stays marked when the popup reopens but contributes no id, name
                        // or label text.
                        try {
                            Integer num = Integer.parseInt(pageListAllTagInfos.get(i).getTagId());
                            tagsIntegerList.add(num);
                            String tagsName = pageListAllTagInfos.get(i).getTagName();
                            tagsNameList.add(tagsName);

                            if (showNum == 0) {
                                text += tv.getText().toString();
                            } else {
                                text += "/" + tv.getText().toString();
                            }
                            showNum++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty label means no selected tag had a parsable id. In that case the header
                // shows 所有类别, and getPageListData seeds the lists with id 0.
                if (TextUtils.isEmpty(text)) text = "所有类别";
                tags_tv.setText(text);
                getPageListData();
                tagsPopupWindow.dismiss();

                // "确定" makes sortAndFilterClickMaidian send the current sort label along with the
                // newly confirmed tag names.
                sortAndFilterClickMaidian("确定");
            }
        });
    }

    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

    /**
     * Resets all five sort rows to dark grey with no check mark, so the calling row handler can
     * highlight only its own row.
     */
    private void initClickRecommendReset() {
        all_tv.setTextColor(0xff333333);
        near_tv.setTextColor(0xff333333);
        evaluate_tv.setTextColor(0xff333333);
        low_price_tv.setTextColor(0xff333333);
        high_price_tv.setTextColor(0xff333333);

        all_check_tv.setVisibility(View.GONE);
        near_check_tv.setVisibility(View.GONE);
        evaluate_check_tv.setVisibility(View.GONE);
        low_price_check_tv.setVisibility(View.GONE);
        high_price_check_tv.setVisibility(View.GONE);
    }

    /**
     * Shows or hides a loading dialog. The dialog is created on the first show and reused
     * afterwards, and errors from show or dismiss are caught and printed.
     */
    public void refreshDialog(boolean isShow) {
        try {
            if (isShow) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(this);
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

    /**
     * Shows a 55dp floating consult button at the window's bottom end, 75dp up from the bottom. It
     * is called from every onResume: the check skips it while an earlier button still shows, and
     * creation waits POPUP_WINDOW_POST_DELAYED_TIME.
     */
    private void initConsultButton() {
        if (consultPopupWindow == null || !consultPopupWindow.isShowing()) {

            final View viewTmp = new View(mContext);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView consultButton = new ImageView(mContext);

                    consultButton.setImageResource(R.drawable.pagelist_consult_icon);
                    consultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a member login, the tap opens login with request code 1003
                            // instead of the chat page; the click is traced in both cases.
                            if (!CtripLoginManager.isMemberLogin()) {
                                CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                                loginBuilder.setShowMemberOrNot(false);
                                CtripLoginModel loginModel = loginBuilder.creat();
                                CtripLoginManager.goLogin(loginModel, ((Activity) mContext), 1003);
                            } else {
                                AndroidUtil.nativeOpenImPage(mContext, 3, "0102000900", 0L, "", "", "", "", "");
                            }

                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664101");
                            map.put("pagetab", "lcg");
                            String cityNameStr = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
                            // If no city name is cached, a fixed default name is traced as
                            // destcity.
                            if (TextUtils.isEmpty(cityNameStr)) cityNameStr = "普吉岛";
                            map.put("destcity", cityNameStr);
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            CtripActionLogUtil.logTrace("o_pkg_list_service_app", map);
                            DdtLogUtil.e("列表页咨询按钮点击埋点：" + map.toString());
                        }
                    });

                    // Errors while showing are caught and printed. They leave consultPopupWindow
                    // set but not showing, so the check above lets the next onResume try again.
                    try {
                        consultPopupWindow = new PopupWindow(consultButton, AndroidUtil.dp2px(mContext, (float) 55), AndroidUtil.dp2px(mContext, (float) 55));
                        consultPopupWindow.showAtLocation(viewTmp, Gravity.END | Gravity.BOTTOM, AndroidUtil.dp2px(mContext, (float) 0.33), AndroidUtil.dp2px(mContext, (float) 75));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
        }
    }

    /**
     * Sets up the vertical list and its adapter, and schedules an exposure check each time
     * scrolling comes to rest.
     */
    private void initPageListAdapter() {
        recyclerView = (RecyclerView) findViewById(R.id.page_list_recycle_view);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the list objects the activity holds at this moment; later replies
        // hand their new product list over through setData.
        pageListRecyclerAdapter = new PageListRecyclerAdapter(mContext, pageListInfos, navagitionId, StaticData.getNavigationName(), tagsIntegerList, tagsNameList);
        recyclerView.setAdapter(pageListRecyclerAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only at SCROLL_STATE_IDLE limits exposure checks to one per scroll
                // gesture instead of one per scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkExposureMaidian();
                }
            }
        });
    }

    /**
     * After 1500 ms, traces each registered exposure view for which getLocalVisibleRect reports
     * any visible part. Exceptions during the walk are caught, which ends only this pass.
     */
    private void checkExposureMaidian() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect scrollBounds = new Rect();
                recyclerView.getHitRect(scrollBounds);
                try {
                    for (View view : StaticData.getListPageExprosureViews()) {
                        if (view.getLocalVisibleRect(scrollBounds)) {
                            maiDianExposure(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Traces one item exposure using the map stored as the view's tag, from which it reads name,
     * id and pos.
     */
    private void maiDianExposure(View view) {
        Map<String, Object> mapTag = (Map<String, Object>) view.getTag();
        if (mapTag != null) {
            String name = String.valueOf(mapTag.get("name"));
            if (TextUtils.isEmpty(name)) return;
            Map<String, Object> map = new HashMap<>();
            map.put("pagetab", "lcg");
            map.put("locatecityid", StaticData.getLocateCityId());
            map.put("slcityid", "2");
            map.put("destcity", MultiDestinationUtils.getCacheCityName(mContext));
            map.put("kwd", StaticData.getNavigationName());
            map.put("pkgid", mapTag.get("id"));
            map.put("bu", "gst");
            // Same isfilter rule as the page-load event: 0 only for a lone 所有类别 selection.
            if (tagsNameList.size() == 1 && "所有类别".equals(tagsNameList.get(0))) {
                map.put("isfilter", 0);
            } else {
                map.put("isfilter", 1);
            }
            map.put("page", "0");
            map.put("module", "1");
            map.put("list_seq", mapTag.get("pos"));
            // Blanking the name makes the empty-name check above skip this view on later checks,
            // so an item is traced once until its tag map gets a name again.
            mapTag.put("name", "");
            CtripActionLogUtil.logTrace("o_pkg_list_pkgexpos_app", map);
            DdtLogUtil.e("列表页曝光埋点：" + map.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DdtLogUtil.e("ListPageActivity执行onDestroy");
        // Cancels the current sender and closes the consult popup when the activity is destroyed.
        if (pageListSender != null) {
            pageListSender.cancelSender();
            pageListSender = null;
        }
        try {
            if (consultPopupWindow != null)
                consultPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from login or the message page, so the consult
        // button and the page-view trace are refreshed each time.
        initConsultButton();
        CtripActionLogUtil.logPage("10320664101");
        DdtLogUtil.e("ListPageActivity执行onResume：列表页PV埋点");

        // Asks the chat client for the total unread count. Any positive count shows the dot by the
        // info button, while null or zero hides it; the error code is not checked.
        CTChatClientProxy.getInstance("TL01").getAllUnreadMessageCount(new CTChatResultCallBack<Integer>() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode errorCode, final Integer integer, Exception e) {
                // The result may arrive on another thread, so the visibility change is posted to
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (integer != null && integer > 0) {
                            info_tip.setVisibility(View.VISIBLE);
                        } else {
                            info_tip.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a full-screen overlay over parent_layout after POPUP_WINDOW_POST_DELAYED_TIME, unless
     * one is already showing; tapping the overlay closes it.
     */
    private void initWholeLoadingGifPopup() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wholeLoadingPopupWindow == null || !wholeLoadingPopupWindow.isShowing()) {
                        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        View guideView = layoutInflater.inflate(R.layout.detail_page_order_now_popup_gif_ll, null);
                        wholeLoadingPopupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        wholeLoadingPopupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
                        guideView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (wholeLoadingPopupWindow != null) {
                                        wholeLoadingPopupWindow.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
    }

    /**
     * Closes the overlay 400 ms after the call. new Handler() binds to the calling thread's
     * Looper, and a thread without one cannot create it, so off the main thread the work is first
     * moved over with runOnUiThread.
     */
    private void wholeLoadingPopupWindowDismiss() {
        if (isMainThread()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (wholeLoadingPopupWindow != null) {
                            wholeLoadingPopupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 400);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (wholeLoadingPopupWindow != null) {
                                    wholeLoadingPopupWindow.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            });
        }
    }

    /**
     * Waits 1400 ms on the main thread and then calls wholeLoadingPopupWindowDismiss, which adds
     * its own 400 ms, so the overlay closes about 1800 ms after this call.
     */
    private void requestFailureWholeLoadingPopupDismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wholeLoadingPopupWindowDismiss();
                    }
                }, 1400);
            }
        });
    }

    /**
     * True when the current thread's Looper is the main Looper; a thread without a Looper gets
     * null and compares false.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}

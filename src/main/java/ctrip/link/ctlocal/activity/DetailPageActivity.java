/*
 * Shows a swipeable pager with one detail page per product and a final consult page, plus a bottom
 * popup for picking a package, a date and a count before an order is placed. Product ids come
 * either from a first detail request or, when opened with the fromH5 extra set to "1", from
 * StaticData. Many methods read and write shared static state through StaticData: the product ids,
 * the current position, the current product info and two date-to-price maps. For sales channel 1
 * the popup is fed by a chain of requests: a resource list, then either one package's price
 * calendar or the per-day minimum prices, then showCanOrderDate, which fills two quick date tags;
 * choosing a package and a date then updates the price and the purchase limits. Channel 2 loads
 * recommended resources and orders straight from the chosen tag, and callbacks switch to the UI
 * thread before touching views.
 */
package ctrip.link.ctlocal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.commonview.ctcalendar.CtripCalendarManager;
import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.adapter.DetailPageAdapter;
import ctrip.link.ctlocal.calendar.DdtCalendarSelectExchangeModelBuilder;
import ctrip.link.ctlocal.calendar.DdtNotSelectCalendarViewForSingle;
import ctrip.link.ctlocal.calendar.DdtSelectCalendarViewForSingle;
import ctrip.link.ctlocal.component.DetailPricePopupWindow;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.fragment.DdtBaseFragment;
import ctrip.link.ctlocal.fragment.DetailConsultFragment;
import ctrip.link.ctlocal.fragment.ProductDetailFragment;
import ctrip.link.ctlocal.info.NotSelectCalendarInfo;
import ctrip.link.ctlocal.info.ProductXPriceCalendarsItemInfo;
import ctrip.link.ctlocal.info.ProductXPriceCalendarsUnitPriceInfo;
import ctrip.link.ctlocal.info.ProductXResourceListInfo;
import ctrip.link.ctlocal.info.TtdRecommendXSearchInfo;
import ctrip.link.ctlocal.info.TtdResourceInfo;
import ctrip.link.ctlocal.interfaces.DetailPreLoadSuitListener;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.ProductDetailSender;
import ctrip.link.ctlocal.sender.ProductXResourceHasSelectedCalendarSender;
import ctrip.link.ctlocal.sender.ProductXResourceListSender;
import ctrip.link.ctlocal.sender.ProductXResourceNotSelectCalendarSender;
import ctrip.link.ctlocal.sender.RequestImSender;
import ctrip.link.ctlocal.sender.ShoppingDetailUpdateSender;
import ctrip.link.ctlocal.sender.TtdRecommendXSearchSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtCheckDoubleClick;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.MyDateUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ShareUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements DetailPreLoadSuitListener: initData registers the activity on every
 * ProductDetailFragment so those fragments can call preLoad with their sales channel. Popup state
 * lives in instance fields shared across many callbacks. Product ids, the current position, the
 * current product info and the date-price maps live in StaticData and are read and written from
 * many methods here.
 */
public class DetailPageActivity extends DdtBaseActivity implements DetailPreLoadSuitListener {
    public static final String TAG = "hsq";

    private Context mContext;
    private Typeface mTypeface;//图标字体
    private LayoutInflater mInflater;
    /**
     * Pages in adapter order: one ProductDetailFragment for each product id, then one
     * DetailConsultFragment. The consult page therefore sits at the index equal to the number of
     * product ids, which onPageSelected uses to hide the bottom bar and the share button.
     */
    private ArrayList<DdtBaseFragment> detailFragments = new ArrayList<>();
    private ViewPager mViewPager;
    private DetailPageAdapter detailPageAdapter;
    private View detail_transparency_layer, parent_layout;
    private RelativeLayout product_bottom;
    /**
     * True while the price popup is on screen. Both popup methods do nothing while it is set, and
     * the dismiss listener clears it, so repeated taps cannot open the popup twice.
     */
    private boolean popupWindowHasShow = false;
    /**
     * token and shoppingId (below) are set by parseHasSelectCalendarData from the price calendar
     * response of the selected channel-1 package, and the channel-1 order sends them. They
     * therefore belong to whichever package's calendar arrived last.
     */
    private String token = "";
    private ShoppingDetailUpdateSender shoppingDetailUpdateSender;
    private TextView date_tag_1_top_tv, date_tag_1_bottom_tv, date_tag_2_top_tv, date_tag_2_bottom_tv, top_theme_name;
    private LinearLayout more_date_ll, select_date_tag_1, select_date_tag_2, reload_out_ll, share_btn_ll;
    private ImageView info_tip;
    public TextView order_tv;
    public ImageView anchor_btn;
    private PopupWindow wholeLoadingPopupWindow;
    /**
     * Estimated pixel width of one tag character, from 13.33sp. The tag row layout multiplies it
     * by the name length to decide whether a tag still fits on the current row.
     */
    private int mOneFontWidth;
    /**
     * Fallback coordinates. onCreate replaces them with cached values, and they are sent with the
     * detail and channel-2 resource requests.
     */
    private double mLatitude = 31.221875, mLongitude = 121.351682;
    private DdtBaseFragment currentFragment;
    /**
     * ARGB text colors: black for enabled, gray for a disabled plus or minus, white for a selected
     * tag or date, and light gray for tags and dates that cannot be chosen.
     */
    private int blackColor = 0XFF333333, grayColor = 0xFFcccccc, whiteColor = 0XFFffffff, lightGrayColor = 0XFFBBBBBB;
    /**
     * Package tag views in display order, one for each resource with a non-blank name. Each view's
     * tag object is "1" when selected and "0" otherwise. hasSelectedSuitNumberTag returns an index
     * into this list, and requestTagsInfo sends nothing while it holds exactly one entry.
     */
    private ArrayList<TextView> tagTvList = new ArrayList<>();
    /**
     * productXResourceListInfos is the latest resource list response.
     * productXResourceListInfosFistTime is the first response received after opening the channel-1
     * popup set isDataFirstTimeFlag, and is used to rebuild the tags when the selected package is
     * tapped off.
     */
    private ArrayList<ProductXResourceListInfo> productXResourceListInfos = new ArrayList<>();
    private ArrayList<ProductXResourceListInfo> productXResourceListInfosFistTime = new ArrayList<>();
    private boolean isDataFirstTimeFlag = true;
    private View popupWindowView;
    private DetailPricePopupWindow popupWindow;
    private LinearLayout load_fail_whole_ll, detail_popup_date_whole_ll, detail_popup_buy_num_ll;
    private TextView detail_popup_header_tv, detail_popup_price, detail_popup_calendar_tv, detail_popup_num, detail_popup_order_now_tv, detail_popup_disappear_tv, detail_popup_calendar_right_arrow, detail_popup_minus_tv, detail_popup_plus_tv;
    private ScrollView popup_scroll_view;
    private String shoppingId = "";
    private ArrayList<ProductXPriceCalendarsItemInfo> productXPriceCalendarsItemInfos = new ArrayList<>();
    private ArrayList<NotSelectCalendarInfo> notSelectCalendarInfos = new ArrayList<>();
    private ProductXResourceListSender productXResourceListSender;
    private RequestImSender requestImSender;
    private String resourceType = "";
    /**
     * Quantity sent with the channel-1 order. It starts at -1 and keeps its last value when the
     * count text cannot be parsed.
     */
    private int countFinal = -1;
    /**
     * The chosen use date in MyDateUtil formats 6 and 7. calendarDate7 is what the channel-1 order
     * sends and what the date picker preselects. It is set by a quick date tag, by package dates
     * arriving, or by a date picker result.
     */
    private String calendarDate6 = "", calendarDate7 = "";
    private ProductXResourceHasSelectedCalendarSender hasSelectedCalendarSender;
    private ProductXResourceNotSelectCalendarSender notSelectCalendarSender;
    private String advisorId = "";
    private LoadingDialogFragment loadingDialog;
    private PopupWindow anchorPopupWindow;
    private TtdRecommendXSearchInfo ttdRecommendXSearchInfo;
    private TtdRecommendXSearchSender ttdRecommendXSearchSender;
    /**
     * False from the start of a package calendar request until its dates are collected into a
     * non-empty map. While it is false and a package is selected, a tap on more dates waits two
     * seconds and checks again before opening the date picker.
     */
    private boolean hasRequestSelectCalendarDataSucessFlag = false;
    /**
     * Set again on every page change. The first popup open after that fills the header and price
     * and, for channel 1, requests the tags; later opens for the same product reuse what is
     * already there.
     */
    private boolean firstTimeEnterPriceSuitFlag = true;//每次第一次进入详情页弹出套餐框
    /**
     * Quick date tag state that showCanOrderDate rebuilds on each call: today, tomorrow and the
     * day after in format 6. selectSuitName is written as a side effect of
     * hasSelectedSuitNumberTag and read by the order trace.
     */
    private String todayDate6 = "", tomorrowDate6 = "", afterDate6 = "", selectSuitName = "";
    /**
     * The first and second orderable days in formats 6, 7 and 17. oneSuitDefaultSelectPrice is the
     * selected package's price on the chosen date, set by twoHasSelectedUpdatePrice and null until
     * then.
     */
    private String firstCanOrderDay6 = "", secondCanOrderDay6 = "", firstCanOrderDay7 = "", secondCanOrderDay7 = "", firstCanOrderDay17 = "", secondCanOrderDay17 = "", oneSuitDefaultSelectPrice;
    /**
     * Whether the first and second quick date tags can be ordered. These flags decide
     * clickability, text colors and whether click listeners are attached.
     */
    private boolean firstDayCanOrderFlag = false, secondDayCanOrderFlag = false;
    /**
     * Gap between pages in pixels, passed to setPageMargin.
     */
    private static final int VIEW_PAGER_MARGIN = 19;
    /**
     * Set by a quick date tag, by package dates arriving and by a date picker result. It is
     * cleared when the selected package is tapped off while unselected dates exist. The minus,
     * plus and order buttons all require it.
     */
    private boolean hasSelectedCalendar = false;
    /**
     * Lets onResume tell the first resume after creation apart from returns from other screens.
     */
    private boolean isFirstTimeEnterDetailPageActivityFlag = true;
    /**
     * Attempts made by requestImData. It is reset to 0 once the last retry has failed.
     */
    private int countRequestIm = 0;
    /**
     * Purchase limits for the chosen date, copied from the package calendar item whose date6
     * matches. The plus button caps the count at the smaller of maxCount and inventoryCount.
     */
    private int minCount, maxCount, inventoryCount;
    private ProductDetailSender productDetailSender;
    /**
     * The product page that the anchor guide scrolls. It is set by preLoad and by onPageSelected.
     */
    private ProductDetailFragment currentProductDetailFragment;


    /**
     * Loads the icon font and the cached location, then resets shared StaticData before building
     * the screen. Stored product data is cleared, the current item becomes -2 so initData can tell
     * that no position is chosen yet, two offscreen pages are kept, and no product info is
     * current. initIndex runs last because it reads these values.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_page_activity_layout);
        mContext = this;
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        mInflater = LayoutInflater.from(mContext);
        mOneFontWidth = AndroidUtil.sp2px(mContext, 13.33f);

        // Both values are cast from a file cache. A missing or non-numeric entry throws and is
        // caught, keeping the defaults. Latitude can still be updated when only the longitude read
        // fails.
        try {
            mLatitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LAT_MODIFY");
            mLongitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LON_MODIFY");
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("DetailOrderKnowActivity中从缓存取经纬度异常");
        }
        // onPageSelected reads stored product data by page position, so entries from an earlier
        // visit must not remain.
        if (null != StaticData.getStoreProductData()) {
            StaticData.getStoreProductData().clear();
        }
        StaticData.setCurrentItem(-2);
        StaticData.setSetOffscreenPageLimit(2);
        StaticData.setCurrentProductInfo(null);
        initIndex();

    }

    /**
     * Called by a ProductDetailFragment through the listener. A non-null fragment becomes the
     * anchor target. Channel 1 requests the resource list with an empty date; because
     * tagTvList.size() is passed, nothing is sent while exactly one tag exists. Channel 2 loads
     * the recommended resources, and any other channel does nothing.
     */
    @Override
    public void preLoad(int salesChannel, ProductDetailFragment currentProductDetailFragment) {
        if (null != currentProductDetailFragment) {
            this.currentProductDetailFragment = currentProductDetailFragment;
        }

        if (salesChannel == 1) {
            requestTagsInfo("", true, tagTvList.size());
        } else if (salesChannel == 2) {
            getTtdResource();
        }
    }


    /**
     * 入口
     */
    private void initIndex() {

        // Views are bound first because both data paths write to them. With no fromH5 extra the
        // product ids are fetched from the server. With "1" they are expected to be in StaticData
        // already, so the load-failure cover is hidden and the pages are built directly. Any other
        // value leaves the cover in place.
        initView();

        String fromH5 = "";
        Intent intent = getIntent();
        if (null != intent) {
            fromH5 = intent.getStringExtra("fromH5");
        }
        if (TextUtils.isEmpty(fromH5)) {
            detailFirstGetData();
        } else if ("1".equals(fromH5)) {
            //H5页面
            if (null != load_fail_whole_ll) {
                load_fail_whole_ll.setVisibility(View.GONE);
            }
            // runOnUiThread runs the task immediately here, since onCreate already runs on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });

        }


    }


    /**
     * Opens a full-screen guide to up to three sections of the current product page, after
     * DdtConst.POPUP_WINDOW_POST_DELAYED_TIME. Each item shows only when the matching section is
     * visible in the fragment. Tapping an item smooth-scrolls the fragment's ScrollView to that
     * section's top and closes the guide, and tapping anywhere else also closes it. Any exception
     * while building is printed and the guide is not shown.
     */
    public void initAnchorPopupWindow() {
        final View viewTmp = parent_layout;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    View guideView = LayoutInflater.from(mContext).inflate(R.layout.detail_page_anchor_popup_layout, null);
                    anchorPopupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                    anchorPopupWindow.setTouchable(true);
                    anchorPopupWindow.setFocusable(true);
                    anchorPopupWindow.setOutsideTouchable(false);
                    // An empty bitmap drawable gives the window a background. PopupWindow relies
                    // on one for back-key and outside-touch handling on older platform versions.
                    anchorPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                    anchorPopupWindow.showAtLocation(viewTmp, Gravity.CENTER, 0, 0);
                    guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            anchorPopupWindow.dismiss();
                        }
                    });

                    final LinearLayout item_1 = (LinearLayout) guideView.findViewById(R.id.item_1);
                    final LinearLayout item_2 = (LinearLayout) guideView.findViewById(R.id.item_2);
                    final LinearLayout item_3 = (LinearLayout) guideView.findViewById(R.id.item_3);
                    // Each guide item mirrors the visibility of its section, so a product without
                    // that section offers no jump to it.
                    if (currentProductDetailFragment.detail_characteristic_ll.getVisibility() == View.GONE) {
                        item_1.setVisibility(View.GONE);
                    } else {
                        item_1.setVisibility(View.VISIBLE);
                    }
                    if (currentProductDetailFragment.order_to_know_top_ll.getVisibility() == View.GONE) {
                        item_2.setVisibility(View.GONE);
                    } else {
                        item_2.setVisibility(View.VISIBLE);
                    }
                    if (currentProductDetailFragment.detail_how_to_use_ll.getVisibility() == View.GONE) {
                        item_3.setVisibility(View.GONE);
                    } else {
                        item_3.setVisibility(View.VISIBLE);
                    }


                    item_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentProductDetailFragment.getScrollView().smoothScrollTo(0, currentProductDetailFragment.getDetailCharacteristicLlTop());
                            anchorPopupWindow.dismiss();
                        }
                    });
                    item_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentProductDetailFragment.getScrollView().smoothScrollTo(0, currentProductDetailFragment.getOrderTop());
                            anchorPopupWindow.dismiss();
                        }
                    });
                    item_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentProductDetailFragment.getScrollView().smoothScrollTo(0, currentProductDetailFragment.getHowToUseTop());
                            anchorPopupWindow.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
    }


    /**
     * 详情页数据第一次获取
     */
    private void detailFirstGetData() {
        // Requests the product id list for the current search state, location and product. Any
        // previous sender is cancelled first, so only one detail request is outstanding. On
        // success the id list and the page list are rebuilt. On failure the cover and the reload
        // button appear after 1400 ms, and reload calls this method again.
        if (null != productDetailSender) {
            productDetailSender.cancelSender();
            productDetailSender = null;
        }
        productDetailSender = new ProductDetailSender(mContext, StaticData.getSearchType(), StaticData.getSearchKey(), StaticData.getSortType(), StaticData.getTagIds(), mLatitude, mLongitude, StaticData.getProductId(), StaticData.getCityIdFromLocate(), 1);
        productDetailSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                load_fail_whole_ll.setVisibility(View.GONE);
                                if (StaticData.getProductIdsList() != null) {
                                    StaticData.getProductIdsList().clear();
                                }
                                if (detailFragments != null) {
                                    detailFragments.clear();
                                }

                                String detailInfoData = (String) data;
                                JSONObject object = JSON.parseObject(detailInfoData);
                                if (null != object) {
                                    // The productIds array is serialized with WriteClassName and
                                    // parsed back with Long as the element class, so the stored
                                    // list holds Long values.
                                    JSONArray productIdsJsonArray = object.getJSONArray("productIds");
                                    String js = JSONObject.toJSONString(productIdsJsonArray, SerializerFeature.WriteClassName);
                                    StaticData.setProductIdsList((ArrayList<Long>) JSONObject.parseArray(js, Long.class));
                                }
                                // With ids present, initData builds one page per product. With
                                // none, only the consult page is built; the list is empty in this
                                // branch, so the first check hides the bottom bar.
                                int productSize = StaticData.getProductIdsList().size();
                                if (productSize > 0) {
                                    initData();
                                } else if (productSize == 0) {
                                    if (StaticData.getProductIdsList().size() == 0) {
                                        product_bottom.setVisibility(View.GONE);
                                    } else if (StaticData.getProductIdsList().size() > 0) {
                                        product_bottom.setVisibility(View.VISIBLE);
                                    }
                                    DetailConsultFragment fragment = DetailConsultFragment.newInstance(0);
                                    detailFragments.add(fragment);
                                    // Uses the same pager settings as initData but sets no page
                                    // transformer and no page listener, so the consult page is
                                    // shown on its own.
                                    mViewPager.setPageMargin(VIEW_PAGER_MARGIN);
                                    mViewPager.setOffscreenPageLimit(StaticData.getSetOffscreenPageLimit());
                                    detailPageAdapter = new DetailPageAdapter(getSupportFragmentManager(), detailFragments);
                                    mViewPager.setAdapter(detailPageAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DdtLogUtil.e("detailFirstGetData()中解析数据失败");
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created on the UI thread. It shows the failure cover
                            // and the reload button 1400 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load_fail_whole_ll.setVisibility(View.VISIBLE);
                                    reload_out_ll.setVisibility(View.VISIBLE);
                                }
                            }, 1400);

                        }
                    });
                    DdtLogUtil.e("detailFirstGetData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Chooses the starting page, creates the fragments and the pager, and installs the page
        // listener. Positions 0 to size − 1 are products and position size is the consult page.
        int size = StaticData.getProductIdsList().size();
        if (size > 0) {
            //如果是从详情页推荐过来的就要设置第一个productId,StaticData.setCurrentItem(0)
            if (StaticData.getFromRecommand() == 0) {
                StaticData.setCurrentItem(StaticData.getProductIdsList().indexOf(StaticData.getProductId()));
                if (StaticData.getCurrentItem() == -1) {
                    StaticData.setCurrentItem(0);

                }
            } else if (1 == StaticData.getFromRecommand()) {
                StaticData.setCurrentItem(0);
            }
        }
        // A current item of -2, left by onCreate, is skipped here.
        if (StaticData.getCurrentItem() >= 0 && StaticData.getCurrentItem() < size) {
            // The product id is aligned with the chosen page so requests made before any swipe
            // target the visible product.
            StaticData.setProductId(StaticData.getProductIdsList().get(StaticData.getCurrentItem()));
        }

        // Each product fragment gets this activity as its preload listener, so it can trigger
        // preLoad.
        for (int i = 0; i < size; i++) {
            ProductDetailFragment fragment = ProductDetailFragment.newInstance(i);
            detailFragments.add(fragment);
            fragment.setDetailPreLoadSuitListener(this);

        }

        DetailConsultFragment fragment = DetailConsultFragment.newInstance(size);
        detailFragments.add(fragment);

        mViewPager.setPageMargin(VIEW_PAGER_MARGIN);
        mViewPager.setOffscreenPageLimit(StaticData.getSetOffscreenPageLimit());
        detailPageAdapter = new DetailPageAdapter(getSupportFragmentManager(), detailFragments);
        mViewPager.setAdapter(detailPageAdapter);
        mViewPager.setPageTransformer(true, new MyTransformer());
        // The page listener is added after this call, so setup for the starting page does not run
        // through onPageSelected.
        mViewPager.setCurrentItem(StaticData.getCurrentItem());


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Keeps StaticData in step with the visible page, toggles the bottom bar and the
                // share button for the consult page, logs traces, resets the price popup and
                // prefetches package data for the new product.
                StaticData.setCurrentItem(position);
                if (position == StaticData.getProductIdsList().size()) {
                    product_bottom.setVisibility(View.GONE);
                    share_btn_ll.setVisibility(View.GONE);
                } else if (position < StaticData.getProductIdsList().size()) {
                    product_bottom.setVisibility(View.VISIBLE);
                    share_btn_ll.setVisibility(View.VISIBLE);
                }
                // Current product info is cleared first, so a failed lookup, for example when no
                // data is stored for this position yet, leaves it null instead of pointing at the
                // previous product.
                StaticData.setCurrentProductInfo(null);
                try {
                    if (position < StaticData.getProductIdsList().size()) {
                        StaticData.setCurrentProductInfo(StaticData.getStoreProductData().get(position));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (position < StaticData.getProductIdsList().size()) {
                        StaticData.setProductId(StaticData.getProductIdsList().get(position));

                        // The exposure trace is sent once for each product info object, guarded by
                        // its hasExposured flag. The page-view trace below is sent on every
                        // selection.
                        if (null != StaticData.getCurrentProductInfo() && !StaticData.getCurrentProductInfo().isHasExposured()) {
                            StaticData.getCurrentProductInfo().setHasExposured(true);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("pkgid", StaticData.getProductId());
                            map.put("slcityid", 2);
                            map.put("salable", getIsActive() ? 1 : 0);
                            map.put("bookable", getBookable() ? 1 : 0);
                            CtripActionLogUtil.logTrace("o_lcg_dtl_loading_app", map);
                            DdtLogUtil.e("滑动产品时的埋点:" + map.toString());
                        }


                        //详情页PV埋点
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("productid", StaticData.getProductId());
                        CtripActionLogUtil.logPage("10320664102", map);
                        DdtLogUtil.e("DetailPageActivity执行onPageSelected，详情页PV埋点：" + map.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When no product info is current, the previous page's resourceType and advisorId
                // are kept.
                if (null != StaticData.getCurrentProductInfo()) {
                    resourceType = String.valueOf(StaticData.getCurrentProductInfo().getResourceType());
                    advisorId = String.valueOf(StaticData.getCurrentProductInfo().getAdvisorId());
                }

                //动态设置立即预定按钮是否显示
                if (getPrice() != -2 && getIsActive()) {
                    order_tv.setVisibility(View.VISIBLE);
                } else {
                    order_tv.setVisibility(View.GONE);
                }

                //每次页面切换就要重置套餐浮层
                int salesChannel = getSalesChannel();
                // A new popup object replaces the old one, and initPopupWindowView rebinds every
                // popup field to it, so no package, date or count from the previous product is
                // shown. tagTvList is emptied, so the prefetch below always sends its request.
                popupWindow = new DetailPricePopupWindow(mContext);
                popupWindowView = popupWindow.mView;
                initPopupWindowView();
                firstTimeEnterPriceSuitFlag = true;
                tagTvList.clear();

                // Package data is prefetched only for products that can be ordered, using the same
                // channel split as preLoad.
                if (order_tv.getVisibility() == View.VISIBLE) {
                    //渠道一逛逛查询区间数据
                    if (salesChannel == 1) {
                        requestTagsInfo("", true, tagTvList.size());
                    } else if (salesChannel == 2) {
                        //渠道二逛逛查询区间数据
                        getTtdResource();
                    }


                }


                // The anchor button is hidden on every page change. Only a product page can show
                // it again through controlAnchorBtnShow, so the consult page keeps it hidden.
                anchor_btn.setVisibility(View.GONE);
                currentFragment = detailFragments.get(position);
                if (currentFragment instanceof ProductDetailFragment) {
                    currentProductDetailFragment = (ProductDetailFragment) currentFragment;
                    currentProductDetailFragment.controlAnchorBtnShow();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the activity's views and click handlers, creates the first price popup, and shows
        // the load-failure cover until data arrives. Almost every other method reads the view
        // fields set here.
        parent_layout = findViewById(R.id.parent_layout);
        anchor_btn = (ImageView) findViewById(R.id.anchor_btn);
        anchor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAnchorPopupWindow();

            }
        });
        final LinearLayout page_guidance_ll = (LinearLayout) findViewById(R.id.page_guidance_ll);
        try {

            // The guide shows when the stored flag is not "1", and the flag is saved at once, so
            // the guide appears only on the first visit even if it is never tapped. A read failure
            // leaves it hidden.
            String hasLed = (String) SAVE.readObjectFromSp(mContext, "detail_has_led");
            page_guidance_ll.setVisibility(View.GONE);
            if (TextUtils.isEmpty(hasLed) || !"1".equals(hasLed)) {
                page_guidance_ll.setVisibility(View.VISIBLE);
                SAVE.saveObjectToSp(mContext, "detail_has_led", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        page_guidance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SAVE.saveObjectToSp(mContext, "detail_has_led", "1");
                page_guidance_ll.setVisibility(View.GONE);

            }
        });

        top_theme_name = (TextView) findViewById(R.id.top_theme_name);
        if (!TextUtils.isEmpty(StaticData.getPageHeadName())) {
            top_theme_name.setText(StaticData.getPageHeadName());
        }
        LinearLayout back_btn_ll = (LinearLayout) findViewById(R.id.back_btn_ll);
        mViewPager = (ViewPager) findViewById(R.id.detail_product_display_viewpager);
        detail_transparency_layer = findViewById(R.id.detail_transparency_layer);
        detail_transparency_layer.setVisibility(View.GONE);

        product_bottom = (RelativeLayout) findViewById(R.id.product_bottom);
        TextView back_btn_tv = (TextView) findViewById(R.id.back_btn_tv);
        TextView consult_img_tv = (TextView) findViewById(R.id.consult_img_tv);
        setIconfont(back_btn_tv);
        setIconfont(consult_img_tv);

        back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0x1111 is returned to the caller as the result code when the page is left
                // through the back button.
                setResult(0x1111);
                finish();
            }
        });
        RelativeLayout info_btn_rl = (RelativeLayout) findViewById(R.id.info_btn_rl);
        TextView info_btn_tv = (TextView) findViewById(R.id.info_btn_tv);
        setIconfont(info_btn_tv);
        info_btn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the message page through the Bus URL handler, then logs a trace whose
                // isnew field mirrors the unread badge that onResume sets.
                String url = "ctrip://wireless/tour_message";
                Uri uri = Uri.parse(url);
                Bus.callData(DetailPageActivity.this, "tour/handleURL", uri);

                //信息按钮埋点
                Map<String, Object> map = new HashMap<>();
                //基础埋点信息
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pkgid", StaticData.getProductId());
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));//登录态
                if (info_tip.getVisibility() == View.VISIBLE) {
                    map.put("isnew", 1);
                } else if (info_tip.getVisibility() == View.GONE) {
                    map.put("isnew", 0);
                }
                map.put("slcityid", 2);
                CtripActionLogUtil.logTrace("o_lcg_dtl_news_app", map);
                DdtLogUtil.e("详情页信息按钮通知点击埋点：" + map.toString());
            }
        });
        share_btn_ll = (LinearLayout) findViewById(R.id.share_btn_ll);
        TextView share_btn_tv = (TextView) findViewById(R.id.share_btn_tv);
        setIconfont(share_btn_tv);

        share_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one share entry for each channel, all with the same link and image, and
                // passes the array to ShareUtil. Any failure while building is printed and nothing
                // is shared.
                try {
                    String currentCityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
                    org.json.JSONArray array = new org.json.JSONArray();
                    //微信
                    String linkUrl = "";
                    // The base address depends on the app environment: "fat", "uat", or anything
                    // else for production.
                    if ("fat".equals(LocalConfig.GetAppEnv())) {
                        linkUrl = "https://fat.travel-portal.example/webapp/vacations/localtone/detail";
                    } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                        linkUrl = "https://uat.travel-portal.example/webapp/vacations/localtone/detail";
                    } else {
                        linkUrl = "https://www.travel-portal.example/webapp/vacations/localtone/detail";
                    }
                    linkUrl = linkUrl + "?id=" + StaticData.getProductId() + "&key=" + StaticData.getSearchKey() + "&type=" + StaticData.getSearchType() + "&sort=" + StaticData.getSortType();
                    // Tag ids are joined with "-"; for example [3, 7, 9] gives "3-7-9". An empty
                    // or missing list throws at get(0), which is caught and leaves the tags empty.
                    String tagString = "";
                    try {
                        ArrayList<Integer> tagsList = (ArrayList<Integer>) StaticData.getTagIds();
                        tagString = tagString + String.valueOf(tagsList.get(0));
                        for (int i = 1; i < tagsList.size(); i++) {
                            tagString = tagString + "-" + String.valueOf(tagsList.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    linkUrl = linkUrl + "&tags=" + tagString;

                    // When no city id is cached, the link uses 725.
                    String cityID = SAVE.readStringFromFile(mContext, "CITY_ID");
                    if (!TextUtils.isEmpty(cityID)) {
                        linkUrl = linkUrl + "&cityid=" + cityID;
                    } else {
                        linkUrl = linkUrl + "&cityid=725";
                    }

                    String imgUrl = "";
                    if (null != StaticData.getCurrentProductInfo()) {
                        imgUrl = StaticData.getCurrentProductInfo().getImgUrl();
                    }

                    org.json.JSONObject weixinFriendShare = new org.json.JSONObject();
                    weixinFriendShare.put("linkUrl", linkUrl);
                    weixinFriendShare.put("shareType", "WeixinFriend");
                    String title = "", text = "";
                    // With a known price and an active product, the title carries the name and the
                    // starting price, and the text names the cached city. Otherwise a name-only
                    // title and a fixed text are used. The entries that follow repeat this choice
                    // with their own fallback texts.
                    if (getPrice() != -2 && getIsActive()) {
                        title = getProductName() + getPrice() + "元起";
                        text = "携程精选，许你畅游" + currentCityName;
                    } else {
                        title = getProductName();
                        text = "报告，有你想要！快来携程围观吧！";
                    }
                    weixinFriendShare.put("title", title);
                    weixinFriendShare.put("text", text);
                    weixinFriendShare.put("imageUrl", imgUrl);
                    array.put(weixinFriendShare);

                    //微信朋友圈
                    org.json.JSONObject weixinCircleShare = new org.json.JSONObject();
                    weixinCircleShare.put("linkUrl", linkUrl);
                    weixinCircleShare.put("shareType", "WeixinCircle");
                    if (getPrice() != -2 && getIsActive()) {
                        title = getProductName() + getPrice() + "元起";
                        text = "携程精选，许你畅游" + currentCityName;
                    } else {
                        title = "携程精选 | " + getProductName();
                        text = "";
                    }
                    weixinCircleShare.put("title", title);
                    weixinCircleShare.put("text", "");
                    weixinCircleShare.put("imageUrl", imgUrl);
                    array.put(weixinCircleShare);

                    org.json.JSONObject qqShare = new org.json.JSONObject();
                    qqShare.put("linkUrl", linkUrl);
                    qqShare.put("shareType", "QQ");
                    if (getPrice() != -2 && getIsActive()) {
                        title = getProductName() + getPrice() + "元起";
                        text = "携程精选，许你畅游" + currentCityName;
                    } else {
                        title = "携程精选 | " + getProductName();
                        text = "报告，有你想要！快来携程围观吧！";
                    }
                    qqShare.put("title", title);
                    qqShare.put("text", text);
                    qqShare.put("imageUrl", imgUrl);
                    array.put(qqShare);

                    org.json.JSONObject qqZoneShare = new org.json.JSONObject();
                    qqZoneShare.put("linkUrl", linkUrl);
                    qqZoneShare.put("shareType", "QQZone");
                    if (getPrice() != -2 && getIsActive()) {
                        title = getProductName() + getPrice() + "元起";
                        text = "携程精选，许你畅游" + currentCityName;
                    } else {
                        title = "携程精选 | " + getProductName();
                        text = "报告，有你想要！快来携程围观吧！";
                    }
                    qqZoneShare.put("title", title);
                    qqZoneShare.put("text", text);
                    qqZoneShare.put("imageUrl", imgUrl);
                    array.put(qqZoneShare);

                    org.json.JSONObject smsShare = new org.json.JSONObject();
                    smsShare.put("linkUrl", linkUrl);
                    smsShare.put("shareType", "SMS");
                    if (getPrice() != -2 && getIsActive()) {
                        title = getProductName() + getPrice() + "元起";
                        text = "携程精选，许你畅游" + currentCityName;
                    } else {
                        title = "携程精选 | " + getProductName();
                        text = "报告，有你想要！快来携程围观吧！";
                    }
                    smsShare.put("title", title);
                    smsShare.put("text", "");
                    smsShare.put("imageUrl", imgUrl);
                    array.put(smsShare);

                    // The Email and Copy entries reuse the title and text left by the SMS block.
                    org.json.JSONObject emailShare = new org.json.JSONObject();
                    emailShare.put("linkUrl", linkUrl);
                    emailShare.put("shareType", "Email");
                    emailShare.put("title", title);
                    emailShare.put("text", text);
                    emailShare.put("imageUrl", imgUrl);
                    array.put(emailShare);

                    org.json.JSONObject copyShare = new org.json.JSONObject();
                    copyShare.put("linkUrl", linkUrl);
                    copyShare.put("shareType", "Copy");
                    copyShare.put("title", title);
                    copyShare.put("text", "");
                    copyShare.put("imageUrl", imgUrl);
                    array.put(copyShare);


                    ShareUtil.detailPageCallCustomShare(array, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        LinearLayout consult_ll = (LinearLayout) findViewById(R.id.consult_ll);
        order_tv = (TextView) findViewById(R.id.order_tv);
        consult_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a member login, the login page opens with request code 1003. With one,
                // the chat page opens for the product, and the -2 placeholder id is sent as 0. The
                // click trace is logged in both cases.
                if (!CtripLoginManager.isMemberLogin()) {
                    CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                    loginBuilder.setShowMemberOrNot(false);
                    CtripLoginModel loginModel = loginBuilder.creat();
                    CtripLoginManager.goLogin(loginModel, (Activity) mContext, 1003);
                } else {
                    long pId = StaticData.getProductId();
                    if (pId == -2) pId = 0;
                    AndroidUtil.nativeOpenImPage(mContext, 0, "0102000100", pId, "", "", "", "", "");
                }

                //咨询按钮点击埋点
                Map<String, Object> map = new HashMap<>();
                //基础埋点信息
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pkgid", StaticData.getProductId());
                map.put("slcityid", 2);
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                CtripActionLogUtil.logTrace("o_lcg_dtl_service_app", map);
                DdtLogUtil.e("详情页咨询按钮点击埋点：" + map.toString());
            }
        });

        // The first popup is created here so the order button has views to configure;
        // onPageSelected replaces it on each page change.
        tagTvList.clear();
        popupWindow = new DetailPricePopupWindow(mContext);
        popupWindowView = popupWindow.mView;
        initPopupWindowView();

        order_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeat taps are ignored. Resource types "1" and "2" hide the quantity row
                // and its divider, and the channel-1 order then sends a count of 1.
                if (!DdtCheckDoubleClick.isFastDoubleClick()) {

                    if (null != StaticData.getCurrentProductInfo()) {
                        resourceType = String.valueOf(StaticData.getCurrentProductInfo().getResourceType());
                        advisorId = String.valueOf(StaticData.getCurrentProductInfo().getAdvisorId());
                    }
                    if ("1".equals(resourceType) || "2".equals(resourceType)) {
                        detail_popup_buy_num_ll.setVisibility(View.GONE);
                        View view1 = popupWindowView.findViewById(R.id.line_below_select_count);
                        view1.setVisibility(View.GONE);
                    } else {
                        detail_popup_buy_num_ll.setVisibility(View.VISIBLE);
                        View view1 = popupWindowView.findViewById(R.id.line_below_select_count);
                        view1.setVisibility(View.VISIBLE);

                    }


                    //点击产品详情页立即预订按钮(出蒙层)
                    Map<String, Object> map = new HashMap<>();
                    map.put("pkgid", StaticData.getProductId());
                    map.put("slcityid", 2);
                    map.put("resourcetype", getResourceType(resourceType));
                    CtripActionLogUtil.logTrace("o_lcg_dtl_book_app", map);
                    DdtLogUtil.e("产品详情页立即预订点击(出蒙层)埋点：" + map.toString());


                    if (1 == getSalesChannel()) {
                        //渠道一
                        popupPriceSuitChannel1();
                    } else if (2 == getSalesChannel()) {
                        //渠道二
                        detail_popup_date_whole_ll.setVisibility(View.GONE);
                        popupWindowView.findViewById(R.id.line_below_select_date).setVisibility(View.GONE);
                        detail_popup_buy_num_ll.setVisibility(View.GONE);
                        popupWindowView.findViewById(R.id.line_below_select_count).setVisibility(View.GONE);
                        popupWindowView.findViewById(R.id.line_below_tags).setVisibility(View.GONE);

                        popupPriceSuitChannel2();
                    }
                }
            }
        });

        info_tip = (ImageView) findViewById(R.id.info_tip);
        load_fail_whole_ll = (LinearLayout) findViewById(R.id.load_fail_whole_ll);
        reload_out_ll = (LinearLayout) findViewById(R.id.reload_out_ll);
        // The cover starts visible and hides the content until the first data arrives. The reload
        // button stays hidden until a request fails.
        load_fail_whole_ll.setVisibility(View.VISIBLE);
        reload_out_ll.setVisibility(View.GONE);
        TextView refesh_tv = (TextView) findViewById(R.id.refesh_tv);
        setIconfont(refesh_tv);
        LinearLayout reload_in_ll = (LinearLayout) findViewById(R.id.reload_in_ll);
        reload_in_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading hides the button and repeats the first request. The cover stays until
                // that request succeeds.
                reload_out_ll.setVisibility(View.GONE);
                detailFirstGetData();

            }
        });


    }


    /**
     * Rebinds every popup field to the views of the current popupWindowView. It must run after
     * each new DetailPricePopupWindow, or the fields would still point at the discarded popup. The
     * quantity row follows resourceType as it stands at call time.
     */
    private void initPopupWindowView() {
        popup_scroll_view = (ScrollView) popupWindowView.findViewById(R.id.popup_scroll_view);
        detail_popup_header_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_header_tv);
        detail_popup_price = (TextView) popupWindowView.findViewById(R.id.detail_popup_price);
        detail_popup_calendar_right_arrow = (TextView) popupWindowView.findViewById(R.id.detail_popup_calendar_right_arrow);
        detail_popup_minus_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_minus_tv);
        detail_popup_plus_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_plus_tv);
        detail_popup_date_whole_ll = (LinearLayout) popupWindowView.findViewById(R.id.detail_popup_data_ll);
        more_date_ll = (LinearLayout) popupWindowView.findViewById(R.id.more_date_ll);
        detail_popup_calendar_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_calendar_tv);
        detail_popup_num = (TextView) popupWindowView.findViewById(R.id.detail_popup_num);
        detail_popup_buy_num_ll = (LinearLayout) popupWindowView.findViewById(R.id.detail_popup_buy_num_ll);
        detail_popup_order_now_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_order_now_tv);
        select_date_tag_1 = (LinearLayout) popupWindowView.findViewById(R.id.select_date_tag_1);
        date_tag_1_top_tv = (TextView) popupWindowView.findViewById(R.id.date_tag_1_top_tv);
        date_tag_1_bottom_tv = (TextView) popupWindowView.findViewById(R.id.date_tag_1_bottom_tv);
        select_date_tag_2 = (LinearLayout) popupWindowView.findViewById(R.id.select_date_tag_2);
        date_tag_2_top_tv = (TextView) popupWindowView.findViewById(R.id.date_tag_2_top_tv);
        date_tag_2_bottom_tv = (TextView) popupWindowView.findViewById(R.id.date_tag_2_bottom_tv);
        if ("1".equals(resourceType) || "2".equals(resourceType)) {
            detail_popup_buy_num_ll.setVisibility(View.GONE);
            View view3 = popupWindowView.findViewById(R.id.line_below_select_count);
            view3.setVisibility(View.GONE);

        } else {
            detail_popup_buy_num_ll.setVisibility(View.VISIBLE);
            View view3 = popupWindowView.findViewById(R.id.line_below_select_count);
            view3.setVisibility(View.VISIBLE);

        }

        detail_popup_disappear_tv = (TextView) popupWindowView.findViewById(R.id.detail_popup_disappear_tv);
        setIconfont(detail_popup_disappear_tv);
        setIconfont(detail_popup_calendar_right_arrow);
        setIconfont(detail_popup_minus_tv);
        setIconfont(detail_popup_plus_tv);


    }

    //渠道一
    private void popupPriceSuitChannel1() {
        // Opens the channel-1 popup unless it is already shown. The next resource list response is
        // marked to become the baseline list. On the first open for a product, the header, price,
        // tag request and count reset are done once. The click listeners below are attached again
        // on each open and replace the earlier ones.
        if (!popupWindowHasShow) {
            isDataFirstTimeFlag = true;
            if (firstTimeEnterPriceSuitFlag) {
                // Product info may still be loading, so an empty name is tried once more after
                // 1500 ms.
                if (!TextUtils.isEmpty(getProductName())) {
                    detail_popup_header_tv.setText(getProductName());
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detail_popup_header_tv.setText(getProductName());
                        }
                    }, 1500);
                }

                // With a package and a date already chosen, the price for that pair is shown;
                // otherwise the product's starting price is shown when known.
                if (hasSelectedSuitNumberTag() != -1 && hasSelectedCalendar()) {
                    detail_popup_price.setText("¥" + oneSuitDefaultSelectPrice);
                } else if (getPrice() != -2) {
                    detail_popup_price.setText("¥" + getPrice() + "起");
                }
                requestTagsInfo("", true, tagTvList.size());
                firstTimeEnterPriceSuitFlag = false;
                resetBuyCount();
            }

            //减号的点击事件
            detail_popup_minus_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count text is parsed, falling back to 0 for empty or non-numeric text. A
                    // count above 0 drops by one and re-enables plus; for example 2 becomes 1 with
                    // minus still black, and 1 becomes 0 with minus gray. At 0 nothing changes.
                    if (hasSelectedSuitNumberTag() != -1 && hasSelectedCalendar()) {
                        String currentNumString = detail_popup_num.getText().toString();
                        int currentNumInt = 0;
                        if (!TextUtils.isEmpty(currentNumString)) {
                            try {
                                currentNumInt = Integer.parseInt(currentNumString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (currentNumInt > 0) {
                            currentNumInt--;
                            detail_popup_num.setText("" + currentNumInt);
                            detail_popup_plus_tv.setClickable(true);
                            detail_popup_plus_tv.setTextColor(blackColor);
                            if (currentNumInt == 0) {
                                detail_popup_minus_tv.setTextColor(grayColor);

                            } else {
                                detail_popup_minus_tv.setTextColor(blackColor);
                            }
                        }
                    } else {
                        AndroidUtil.showToast(mContext, "请先选择套餐和日期");
                    }

                }
            });

            //加号的点击事件
            detail_popup_plus_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is parsed the same way as for minus and raised by one before the
                    // limit check.
                    if (hasSelectedSuitNumberTag() != -1 && hasSelectedCalendar()) {
                        String currentNumString = detail_popup_num.getText().toString();
                        int currentNumInt = 0;
                        if (!TextUtils.isEmpty(currentNumString)) {
                            try {
                                currentNumInt = Integer.parseInt(currentNumString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        currentNumInt++;

                        int min = maxCount;
                        if (inventoryCount < maxCount) {
                            min = inventoryCount;
                        }
                        // The upper limit is the smaller of maxCount and inventoryCount. For
                        // example, with maxCount 5, inventory 3 and the count at 3, a tap gives 4
                        // > 3: the count stays at 3, plus turns gray and stops being clickable.
                        // A minus tap or resetBuyCount makes plus clickable again.
                        if (currentNumInt > min) {
                            detail_popup_plus_tv.setTextColor(grayColor);
                            detail_popup_plus_tv.setClickable(false);
                            AndroidUtil.showToast(mContext, "数量超过库存");
                        } else {
                            detail_popup_plus_tv.setTextColor(blackColor);
                            detail_popup_plus_tv.setClickable(true);
                            if (currentNumInt > 0) {
                                detail_popup_minus_tv.setTextColor(blackColor);
                                detail_popup_num.setText("" + currentNumInt);
                            }
                        }
                    } else {
                        AndroidUtil.showToast(mContext, "请先选择套餐和日期");
                    }
                }
            });

            //立即预定的点击事件
            detail_popup_order_now_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DdtCheckDoubleClick.isFastDoubleClick()) {

                        // The checks run in order: a package, then a date, then the count. A count
                        // of 0 or less is an error while the quantity row is visible, which
                        // scrolls the popup down and logs a failure trace. With the row hidden,
                        // the count becomes 1.
                        if (hasSelectedSuitNumberTag() == -1) {
                            AndroidUtil.showToast(mContext, "请选择套餐类型");
                        } else if (!hasSelectedCalendar()) {
                            AndroidUtil.showToast(mContext, "请选择日期");
                        } else {
                            try {
                                countFinal = Integer.parseInt(detail_popup_num.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (countFinal <= 0) {
                                if (detail_popup_buy_num_ll.getVisibility() == View.VISIBLE) {
                                    AndroidUtil.showToast(mContext, "请选择份数");
                                    popup_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);

                                    //产品详情页蒙层立即预订点击时没有选择份数的埋点
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("pkgid", StaticData.getProductId());
                                    map.put("slcityid", 2);
                                    map.put("resourcetype", getResourceType(resourceType));
                                    map.put("reason", "未选择份数");
                                    CtripActionLogUtil.logTrace("o_lcg_dtl_bookerror_app", map);
                                    DdtLogUtil.e("产品详情页蒙层立即预订点击时没有选择份数的埋点：" + map.toString());
                                    return;
                                } else if (detail_popup_buy_num_ll.getVisibility() == View.GONE) {
                                    countFinal = 1;
                                }
                            }
                            // Without a member login, the login page opens with request code 1004
                            // and no order is sent.
                            if (!CtripLoginManager.isMemberLogin()) {
                                CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                                loginBuilder.setShowMemberOrNot(false);
                                CtripLoginModel loginModel = loginBuilder.creat();
                                CtripLoginManager.goLogin(loginModel, (Activity) mContext, 1004);

                            } else {
                                // The order updates the shopping cart with the package's
                                // shoppingId and token, the count, and the chosen date converted
                                // to Beijing form as both start and end date. Any earlier update
                                // request is cancelled first.
                                detail_popup_order_now_tv.setText("正在提交...");
                                initWholeLoadingGifPopup();
                                if (null != shoppingDetailUpdateSender) {
                                    shoppingDetailUpdateSender.cancelSender();
                                }
                                String calendarDate7New = MyDateUtil.getBeijingFormatDate(calendarDate7, 7);
                                shoppingDetailUpdateSender = new ShoppingDetailUpdateSender(mContext, shoppingId, token, countFinal, calendarDate7New, calendarDate7New, 1);
                                shoppingDetailUpdateSender.send(new BaseSend.CallBackObject() {
                                    @Override
                                    public void CallbackFunction(final boolean success, final Object data) {
                                        if (success) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        detail_popup_order_now_tv.setText("立即预定");
                                                        String detailInfoData = (String) data;
                                                        JSONObject object = JSON.parseObject(detailInfoData);

                                                        int is_success;
                                                        String shoppingErrorMessage = "";
                                                        Integer status = (Integer) object.get("Status");
                                                        // Status 0 opens the order web page for this advisor
                                                        // and cart. Any other status reads the first error
                                                        // message for the trace and shows a toast. If that
                                                        // error structure is missing, the chain throws, the
                                                        // catch logs it and the trace is skipped. The
                                                        // loading popup is dismissed in every case.
                                                        if (null != status && 0 == status) {
                                                            is_success = 1;//成功
                                                            String url = "";
                                                            if ("fat".equals(LocalConfig.GetAppEnv())) {
                                                                url = "https://fat.travel-portal.example/";
                                                            } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                                                                url = "https://uat.travel-portal.example/";
                                                            } else {
                                                                url = "https://www.travel-portal.example/";
                                                            }

                                                            url = url + "webapp/vacations/pguider/order?advisorId=" + advisorId + "&shoppingId=" + shoppingId;
                                                            if (!TextUtils.isEmpty(url)) {
                                                                url = url + "&channel=ctriplocal&from_native_page=1";
                                                                AndroidUtil.openUrl(mContext, url);
                                                            }

                                                        } else {
                                                            is_success = 0;//失败
                                                            shoppingErrorMessage = (String) object.getJSONObject("ResponseStatus").getJSONArray("Errors").getJSONObject(0).get("Message");
                                                            AndroidUtil.showToast(mContext, "更新购物车失败");
                                                        }
                                                        Map<String, Object> map = new HashMap<>();
                                                        map.put("pkgid", StaticData.getProductId());
                                                        map.put("slcityid", 2);
                                                        map.put("resourcetype", getResourceType(resourceType));
                                                        map.put("producttype", selectSuitName);
                                                        map.put("usedate", calendarDate7);
                                                        map.put("num", countFinal);
                                                        map.put("is_success", is_success);//0：不成功  1：成功
                                                        map.put("reason", shoppingErrorMessage);
                                                        CtripActionLogUtil.logTrace("o_lcg_dtl_booktofill_app", map);
                                                        DdtLogUtil.e("产品详情页蒙层立即预订点击的埋点：" + map.toString());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        DdtLogUtil.e("更新shopping()的CallbackFunction()中解析数据出现错误");
                                                    } finally {
                                                        wholeLoadingPopupWindowDismiss();
                                                    }

                                                }
                                            });

                                        } else {
                                            // A failed request dismisses the loading popup after
                                            // the failure delay.
                                            requestFailureWholeLoadingPopupDismiss();
                                            DdtLogUtil.e("更新shopping()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            });


            //更多日期的点击事件
            more_date_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When a package is selected but its dates have not arrived, the tap waits two
                    // seconds and checks again. A timeout toast appears if the dates are still
                    // missing.
                    if (hasSelectedSuitNumberTag() != -1 && !hasRequestSelectCalendarDataSucessFlag) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hasSelectedSuitNumberTag() != -1 && !hasRequestSelectCalendarDataSucessFlag) {
                                    AndroidUtil.showToast(mContext, "请求超时，请重试~");
                                } else {
                                    clickCalendar();
                                }

                            }
                        }, 2000);

                    } else {
                        clickCalendar();
                    }
                }
            });


            //消失按钮的点击事件
            detail_popup_disappear_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            //popupWindow消失之后隐藏透明蒙层
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindowHasShow = false;
                    detail_transparency_layer.setVisibility(View.GONE);
                }
            });


            // The popup rises from the bottom of the page, the dim layer is shown, and the popup
            // page view is logged.
            if (!popupWindowHasShow) {
                popupWindowHasShow = true;
                popupWindow.showAtLocation(parent_layout, Gravity.BOTTOM, 0, 0);
                detail_transparency_layer.setVisibility(View.VISIBLE);

                //套餐浮层PV埋点
                CtripActionLogUtil.logPage("10320664103");
            }
        }
    }

    //渠道二
    private void popupPriceSuitChannel2() {
        // Opens the channel-2 popup unless it is already shown. The first open for a product fills
        // only the header and the price. The package tags come from getTtdResource, which preLoad
        // or onPageSelected start. The order handler sends the chosen resource's own token, count
        // and dates.
        if (!popupWindowHasShow) {
            if (firstTimeEnterPriceSuitFlag) {
                if (!TextUtils.isEmpty(getProductName())) {
                    detail_popup_header_tv.setText(getProductName());
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detail_popup_header_tv.setText(getProductName());
                        }
                    }, 1500);
                }
                if (getPrice() != -2) {
                    detail_popup_price.setText("¥" + getPrice() + "起");
                }
                firstTimeEnterPriceSuitFlag = false;
            }

            //消失按钮的点击事件
            detail_popup_disappear_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            //popupWindow消失之后隐藏透明蒙层
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindowHasShow = false;
                    detail_transparency_layer.setVisibility(View.GONE);
                }
            });


            if (!popupWindowHasShow) {
                popupWindowHasShow = true;
                popupWindow.showAtLocation(parent_layout, Gravity.BOTTOM, 0, 0);
                detail_transparency_layer.setVisibility(View.VISIBLE);

                //套餐浮层PV埋点
                CtripActionLogUtil.logPage("10320664103");
            }


            //立即预定的点击事件
            detail_popup_order_now_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DdtCheckDoubleClick.isFastDoubleClick()) {

                        // The returned index is a position in tagTvList. It is mapped below to the
                        // position in canSelectedResources, because fillChannel2PriceSuit creates
                        // no tag for a blank name.
                        int hasSelectedSuitNumber = hasSelectedSuitNumberTag();
                        if (hasSelectedSuitNumber == -1) {
                            AndroidUtil.showToast(mContext, "请选择套餐类型");
                        } else if (!CtripLoginManager.isMemberLogin()) {
                            CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                            loginBuilder.setShowMemberOrNot(false);
                            CtripLoginModel loginModel = loginBuilder.creat();
                            CtripLoginManager.goLogin(loginModel, (Activity) mContext, 1004);

                        } else {
                            detail_popup_order_now_tv.setText("正在提交...");
                            initWholeLoadingGifPopup();
                            if (null != shoppingDetailUpdateSender) {
                                shoppingDetailUpdateSender.cancelSender();
                            }
                            // canSelectedResources and ttdRecommendXSearchInfo come from the
                            // latest getTtdResource response.
                            ArrayList<TtdResourceInfo> canSelectedResources = ttdRecommendXSearchInfo.getCanSelectedResources();
                            hasSelectedSuitNumber = channel2ResourceIndex(canSelectedResources, hasSelectedSuitNumber);
                            final String shoppingIdStr = ttdRecommendXSearchInfo.getShoppingId();
                            final String tokenStr = canSelectedResources.get(hasSelectedSuitNumber).getToken();
                            final int count = canSelectedResources.get(hasSelectedSuitNumber).getCount();
                            String useDate = canSelectedResources.get(hasSelectedSuitNumber).getUseDate();
                            String endDate = canSelectedResources.get(hasSelectedSuitNumber).getUseEndDate();
                            // Both dates are converted from the response's +0800 form to a
                            // timestamp and then formatted as format 7.
                            final String useDateConvert = MyDateUtil.getFormatDateStrByTime(MyDateUtil.time0800toPureStampStr(useDate), 7);
                            final String endDateConvert = MyDateUtil.getFormatDateStrByTime(MyDateUtil.time0800toPureStampStr(endDate), 7);
                            final int detailResourceType = canSelectedResources.get(hasSelectedSuitNumber).getDetailResourceType();

                            final String resourceName = canSelectedResources.get(hasSelectedSuitNumber).getResourceName();
                            shoppingDetailUpdateSender = new ShoppingDetailUpdateSender(mContext, shoppingIdStr, tokenStr, count, useDateConvert, endDateConvert, 2);
                            shoppingDetailUpdateSender.send(new BaseSend.CallBackObject() {
                                @Override
                                public void CallbackFunction(final boolean success, final Object data) {
                                    if (success) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    detail_popup_order_now_tv.setText("立即预定");
                                                    String detailInfoData = (String) data;
                                                    JSONObject object = JSON.parseObject(detailInfoData);

                                                    int is_success;
                                                    String shoppingErrorMessage = "";
                                                    Integer status = (Integer) object.get("Status");
                                                    if (null != status && 0 == status) {
                                                        is_success = 1;//成功
                                                        String url = "";
                                                        if ("fat".equals(LocalConfig.GetAppEnv())) {
                                                            url = "https://fat.travel-portal.example/";
                                                        } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                                                            url = "https://uat.travel-portal.example/";
                                                        } else {
                                                            url = "https://www.travel-portal.example/";
                                                        }
                                                        String resourceFrom = "";
                                                        // detailResourceType values 1, 2 and 3 map to the
                                                        // resourceFrom value sent to the order page; any
                                                        // other value sends an empty one.
                                                        if (detailResourceType == 1) {
                                                            resourceFrom = "FROM6381";
                                                        } else if (detailResourceType == 2) {
                                                            resourceFrom = "FromTTD";
                                                        } else if (detailResourceType == 3) {
                                                            resourceFrom = "FROMTICKET";
                                                        }
                                                        url = url + "webapp/vacations/localtoneorder/order?" + "shoppingId=" + shoppingIdStr + "&token=" + tokenStr + "&resourceFrom=" + resourceFrom;
                                                        if (!TextUtils.isEmpty(url)) {
                                                            url = url + "&channel=ctriplocal&from_native_page=1";
                                                            AndroidUtil.openUrl(mContext, url);
                                                        }

                                                    } else {
                                                        is_success = 0;//失败
                                                        shoppingErrorMessage = (String) object.getJSONObject("ResponseStatus").getJSONArray("Errors").getJSONObject(0).get("Message");
                                                        AndroidUtil.showToast(mContext, "更新购物车失败");
                                                    }
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("pkgid", StaticData.getProductId());
                                                    map.put("slcityid", 2);
                                                    map.put("resourcetype", getResourceType(resourceType));
                                                    map.put("producttype", resourceName);
                                                    map.put("usedate", useDateConvert);
                                                    map.put("num", count);
                                                    map.put("is_success", is_success);//0：不成功  1：成功
                                                    map.put("reason", shoppingErrorMessage);
                                                    CtripActionLogUtil.logTrace("o_lcg_dtl_booktofill_app", map);
                                                    DdtLogUtil.e("产品详情页蒙层立即预订点击的埋点：" + map.toString());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    DdtLogUtil.e("更新shopping()的CallbackFunction()中解析数据出现错误");
                                                } finally {
                                                    wholeLoadingPopupWindowDismiss();
                                                }

                                            }
                                        });

                                    } else {
                                        requestFailureWholeLoadingPopupDismiss();
                                        DdtLogUtil.e("更新shopping()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                                    }

                                }
                            });

                        }
                    }
                }
            });

        }
    }

    //popupWindow点击更多的时间
    private void clickCalendar() {

        //已选择套餐
        if (hasSelectedSuitNumberTag() != -1 && StaticData.getTimeAndPriceMapSelectTag().size() > 0) {
            // Opens the date picker. Its window starts now, shifted back by
            // MyDateUtil.TIME_DIFF_HOUR hours, and spans getCalendarShowPriceDays days. With a
            // package selected and its dates collected, the package calendar is used; otherwise
            // the unselected calendar is used if it has dates. With neither, nothing opens.
            Calendar startCal = MyDateUtil.MyCalendarInstance();
            startCal.add(Calendar.HOUR_OF_DAY, -MyDateUtil.TIME_DIFF_HOUR);
            Calendar endCal = (Calendar) startCal.clone();
            int calendarDays = getCalendarShowPriceDays();
            // The end is the start plus days − 1; for example, 10 days from the 30th of a month
            // ends on the 8th of the next, giving a month difference of 1 and a totalMonth of 2.
            endCal.add(Calendar.DAY_OF_MONTH, calendarDays - 1);
            int totalMonth = getCalenderMonthDuration(startCal, endCal) + 1;

            DdtCalendarSelectExchangeModelBuilder builder = new DdtCalendarSelectExchangeModelBuilder();
            builder.setCalendarFragment(DdtSelectCalendarViewForSingle.class).setmMinDate(startCal)
                    .setmMaxDate(endCal).setnTotalMonth(totalMonth).setmTitleText("选择购买日期").setCalendarType(DdtConst.DETAIL_CALENDAR_REQUEST_CODE);

            // The chosen date is preselected when it parses; a parse failure opens the picker with
            // no date preselected.
            if (hasSelectedCalendar()) {
                Calendar hasSelectCalendar = MyDateUtil.MyCalendarInstance();
                try {
                    SimpleDateFormat dateFormat = MyDateUtil.MySimpleDateFormat(7);
                    Date date = dateFormat.parse(calendarDate7);
                    hasSelectCalendar.setTime(date);
                    builder.setmSelectedDate(hasSelectCalendar);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            CtripCalendarModel calendarModel = builder.creat();
            CtripCalendarManager.goCalendar((Activity) mContext, calendarModel);

            //未选择套餐
        } else if (StaticData.getTimeAndPriceMapNotSelect().size() > 0) {
            // This branch returns with the other request code, so onActivityResult takes the price
            // from the unselected map.
            final Calendar startCal = MyDateUtil.MyCalendarInstance();
            startCal.add(Calendar.HOUR_OF_DAY, -MyDateUtil.TIME_DIFF_HOUR);
            Calendar endCal = (Calendar) startCal.clone();
            int calendarDays = getCalendarShowPriceDays();
            endCal.add(Calendar.DAY_OF_MONTH, calendarDays - 1);
            int totalMonth = getCalenderMonthDuration(startCal, endCal) + 1;

            DdtCalendarSelectExchangeModelBuilder builder = new DdtCalendarSelectExchangeModelBuilder();
            builder.setCalendarFragment(DdtNotSelectCalendarViewForSingle.class).setmMinDate(startCal)
                    .setmMaxDate(endCal).setnTotalMonth(totalMonth).setmTitleText("选择购买日期").setCalendarType(DdtConst.DETAIL_CALENDAR_REQUEST_CODE_NOT_SELECT);


            if (hasSelectedCalendar()) {
                Calendar hasSelectCalendar = MyDateUtil.MyCalendarInstance();
                try {
                    SimpleDateFormat dateFormat = MyDateUtil.MySimpleDateFormat(7);
                    Date date = dateFormat.parse(calendarDate7);
                    hasSelectCalendar.setTime(date);
                    builder.setmSelectedDate(hasSelectCalendar);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            CtripCalendarModel calendarModel = builder.creat();
            CtripCalendarManager.goCalendar((Activity) mContext, calendarModel);
        }
    }

    /**
     * 重置+-按钮
     */
    private void resetBuyCount() {
        // The count goes back to 0, minus turns gray, and plus becomes clickable again. This is
        // one of the places plus is re-enabled after the stock limit was hit; a minus tap is the other.
        detail_popup_num.setText("0");
        detail_popup_minus_tv.setClickable(true);
        detail_popup_minus_tv.setTextColor(grayColor);
        detail_popup_plus_tv.setClickable(true);
        detail_popup_plus_tv.setTextColor(blackColor);

    }

    /**
     * Fetches the channel-2 resources for the current product, the location and today's date. The
     * old sender is cancelled and the previous result cleared, so the old list is not kept.
     * Current product info must be set, because its destination city is read from it directly. A
     * successful reply is stored and turned into tags on the UI thread.
     */
    private void getTtdResource() {
        if (null != ttdRecommendXSearchSender) {
            ttdRecommendXSearchSender.cancelSender();
            ttdRecommendXSearchSender = null;
        }
        ttdRecommendXSearchInfo = null;

        long now = System.currentTimeMillis();
        String departDate = MyDateUtil.getFormatDateStrByTime(String.valueOf(now), 7);

        long destinationCityId = StaticData.getCurrentProductInfo().getDestinationCityId();
        ttdRecommendXSearchSender = new TtdRecommendXSearchSender(mContext, mLatitude, mLongitude, StaticData.getValidLocateCityId(), StaticData.getProductId(), departDate,
                destinationCityId);
        ttdRecommendXSearchSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, final Object data) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ttdRecommendXSearchInfo = (TtdRecommendXSearchInfo) data;
                                if (ttdRecommendXSearchInfo != null) {
                                    fillChannel2PriceSuit();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DdtLogUtil.e("getTtdResource()的CallbackFunction()中，从服务器请求坐标数据请求解析异常");
                            }

                        }
                    });

                } else {
                    DdtLogUtil.e("getTtdResource的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });

    }

    /**
     * Maps a channel-2 tag position to its resource position, skipping resources with blank names.
     */
    private int channel2ResourceIndex(ArrayList<TtdResourceInfo> resources, int tagIndex) {
        // Counts only non-blank names, the same rule fillChannel2PriceSuit uses when it creates
        // tags. For example, names ["A", "", "B"] with tag index 1 give resource index 2. An index
        // past the last tag gives -1.
        int count = -1;
        for (int i = 0; i < resources.size(); i++) {
            if (!TextUtils.isEmpty(resources.get(i).getResourceName().replace("\n", ""))) {
                count++;
                if (count == tagIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 设置渠道二的套餐详情
     */
    private void fillChannel2PriceSuit() {
        // Lays out channel-2 package tags in rows inside the popup and wires up their selection.
        // The tag list is rebuilt from scratch, one tag for each non-blank resource name.
        final LinearLayout detail_popup_set_tags_ll = (LinearLayout) popupWindowView.findViewById(R.id.detail_popup_set_tags_ll);
        detail_popup_set_tags_ll.removeAllViews();
        final ArrayList<TtdResourceInfo> canSelectedResources = ttdRecommendXSearchInfo.getCanSelectedResources();
        final int tagSize = canSelectedResources.size();
        View llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
        LinearLayout detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
        detail_popup_tag_ll.removeAllViews();
        detail_popup_set_tags_ll.addView(llView);

        // Row width budget: screen width less 28.66dp. Each tag needs its name length ×
        // mOneFontWidth plus 29.67dp. For example, with a 1000 px budget, 40 px per character and
        // 80 px padding, a 5-character name needs 280 px and leaves 720 px. A 20-character name
        // then needs 880 px, so a new row is started and that name is placed again there.
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 28.66f);

        int oneLlNum = 0;
        View tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
        TextView tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
        if (null != tagTvList) {
            tagTvList.clear();
        }
        for (int i = 0; i < tagSize; i++) {
            String tagName = canSelectedResources.get(i).getResourceName();


            tagName = tagName.replace("\n", "");
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mOneFontWidth + AndroidUtil.dp2px(mContext, 29.67f);
                if (remainWidth > needWidth) {
                    tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
                    tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
                    tagTv.setMaxLines(1);
                    tagTv.setText(tagName);
                    detail_popup_tag_ll.addView(tvView);
                    oneLlNum++;
                    remainWidth = remainWidth - needWidth;
                } else if (oneLlNum == 0) {
                    llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
                    detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
                    detail_popup_tag_ll.removeAllViews();
                    detail_popup_set_tags_ll.addView(llView);

                    tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
                    tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
                    tagTv.setMaxLines(2);
                    tagTv.setEllipsize(TextUtils.TruncateAt.END);
                    tagTv.setText(tagName);
                    detail_popup_tag_ll.addView(tvView);
                    remainWidth = 0;
                    oneLlNum++;
                } else if (oneLlNum > 0) {
                    oneLlNum = 0;
                    llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
                    detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
                    detail_popup_tag_ll.removeAllViews();
                    detail_popup_set_tags_ll.addView(llView);
                    remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 28.66f);
                    i--;
                    continue;
                }

                final int finalI = i;
                final TextView finalTagTv = tagTv;
                finalTagTv.setTag("0");
                tagTvList.add(finalTagTv);
                tvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps matter only with two or more tags; a single tag is preselected
                        // below. Selecting clears every other selection and shows this resource's
                        // price truncated to an integer, so "199.9" shows 199; an unparsable price
                        // leaves the shown price unchanged. Tapping the selected tag again
                        // unselects it and shows the starting price.
                        int size = tagTvList.size();
                        if (size > 1) {
                            if ("0".equals(finalTagTv.getTag())) {
                                for (int i = 0; i < size; i++) {
                                    TextView textView = tagTvList.get(i);
                                    if ("1".equals(textView.getTag())) {
                                        textView.setTextColor(blackColor);
                                        textView.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg);
                                        textView.setTag("0");
                                    }

                                }
                                finalTagTv.setTextColor(whiteColor);
                                finalTagTv.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg_click);
                                finalTagTv.setTag("1");

                                String priceStr = canSelectedResources.get(finalI).getPrice();
                                int priceInt = -2;
                                try {
                                    double priceD = Double.parseDouble(priceStr);
                                    priceInt = (int) priceD;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (priceInt != -2) {
                                    detail_popup_price.setText("¥" + priceInt);
                                }


                            } else if ("1".equals(finalTagTv.getTag())) {
                                finalTagTv.setTextColor(blackColor);
                                finalTagTv.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg);
                                finalTagTv.setTag("0");
                                if (getPrice() != -2) {
                                    detail_popup_price.setText("¥" + getPrice() + "起");
                                }

                            }

                        }
                    }
                });
            }
        }

        //如果只有一个标签就设置这一个默认购买
        int size = tagTvList.size();
        // A lone tag is selected on arrival and its price shown. The price is read from resource
        // 0.
        if (size == 1) {
            TextView tv1 = tagTvList.get(0);
            tv1.setTextColor(whiteColor);
            tv1.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg_click);
            tv1.setTag("1");

            String priceStr = canSelectedResources.get(0).getPrice();
            int priceInt = -2;
            try {
                double priceD = Double.parseDouble(priceStr);
                priceInt = (int) priceD;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (priceInt != -2) {
                detail_popup_price.setText("¥" + priceInt);
            }
        }


    }


    /**
     * isFirstTimeOpenPriceSuit=true时，第一次打开套餐框，需要获取未选择套餐的日历数据。
     */
    private void requestTagsInfo(String useDate, final boolean isFirstTimeOpenPriceSuit, int tagsNum) {
        // Fetches the packages for the product on useDate, which is empty for no date. Nothing is
        // sent when exactly one tag exists, and any previous request is cancelled. A non-empty
        // response rebuilds the tags, and the first one after the popup opened also becomes the
        // baseline list. isFirstTimeOpenPriceSuit is passed on, so only the opening request also
        // loads the unselected calendar. The loading popup is dismissed in every outcome.
        if (tagsNum != 1) {
            if (null != productXResourceListSender) {
                productXResourceListSender.cancelSender();
                productXResourceListSender = null;
            }
            String useDateNew = MyDateUtil.getBeijingFormatDate(useDate, 7);
            productXResourceListSender = new ProductXResourceListSender(mContext, StaticData.getProductId(), useDateNew);
            productXResourceListSender.send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(final boolean success, final Object data) {
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    productXResourceListInfos = (ArrayList<ProductXResourceListInfo>) data;
                                    if (productXResourceListInfos.size() > 0) {
                                        fillPriceSuitInfo(productXResourceListInfos, isFirstTimeOpenPriceSuit);
                                        if (isDataFirstTimeFlag) {
                                            isDataFirstTimeFlag = false;
                                            productXResourceListInfosFistTime.clear();
                                            productXResourceListInfosFistTime = productXResourceListInfos;
                                        }
                                    } else {
                                        DdtLogUtil.e("点击详情页立即预定的CallbackFunction()中，从服务器请求坐标数据请求成功，没有数据");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DdtLogUtil.e("点击详情页立即预定的CallbackFunction()中，从服务器请求坐标数据请求解析异常");
                                } finally {
                                    wholeLoadingPopupWindowDismiss();
                                }

                            }
                        });

                    } else {
                        requestFailureWholeLoadingPopupDismiss();
                        DdtLogUtil.e("点击详情页立即预定的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                    }
                }
            });
        }
    }

    /**
     * Lays out channel-1 package tags with the same row rule as fillChannel2PriceSuit, then
     * restores the selection. The selected index is read before tagTvList is cleared, so a rebuild
     * after a date change keeps the same package highlighted.
     */
    private void fillPriceSuitInfo(final ArrayList<ProductXResourceListInfo> infos, final boolean isFirstTimeOpenPriceSuit) {
        //获取已选择的套餐位置
        final int hasSelectedWhich = hasSelectedSuitNumberTag();

        final LinearLayout detail_popup_set_tags_ll = (LinearLayout) popupWindowView.findViewById(R.id.detail_popup_set_tags_ll);
        detail_popup_set_tags_ll.removeAllViews();
        final int tagSize = infos.size();
        View llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
        LinearLayout detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
        detail_popup_tag_ll.removeAllViews();
        detail_popup_set_tags_ll.addView(llView);

        int remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 28.66f);

        int oneLlNum = 0;
        View tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
        TextView tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
        if (null != tagTvList) {
            tagTvList.clear();
        }
        for (int i = 0; i < tagSize; i++) {
            String tagName = infos.get(i).getResourceName();
            tagName = tagName.replace("\n", "");
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mOneFontWidth + AndroidUtil.dp2px(mContext, 29.67f);
                if (remainWidth > needWidth) {
                    tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
                    tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
                    tagTv.setMaxLines(1);
                    tagTv.setText(tagName);
                    detail_popup_tag_ll.addView(tvView);
                    oneLlNum++;
                    remainWidth = remainWidth - needWidth;
                } else if (oneLlNum == 0) {
                    llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
                    detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
                    detail_popup_tag_ll.removeAllViews();
                    detail_popup_set_tags_ll.addView(llView);

                    tvView = mInflater.inflate(R.layout.detail_popup_tag_tv, null);
                    tagTv = (TextView) tvView.findViewById(R.id.detail_popup_tag_tv);
                    tagTv.setMaxLines(2);
                    tagTv.setEllipsize(TextUtils.TruncateAt.END);
                    tagTv.setText(tagName);
                    detail_popup_tag_ll.addView(tvView);
                    remainWidth = 0;
                    oneLlNum++;
                } else if (oneLlNum > 0) {
                    oneLlNum = 0;
                    llView = mInflater.inflate(R.layout.detail_popup_tag_ll, null);
                    detail_popup_tag_ll = (LinearLayout) llView.findViewById(R.id.detail_popup_tag_ll);
                    detail_popup_tag_ll.removeAllViews();
                    detail_popup_set_tags_ll.addView(llView);
                    remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 28.66f);
                    i--;
                    continue;
                }

                final int finalI = i;
                final TextView finalTagTv = tagTv;
                finalTagTv.setTag("0");
                tagTvList.add(finalTagTv);
                // State 1 tags are black and clickable, and state 0 tags are light gray and not
                // clickable. Any other state keeps the default look.
                int state = infos.get(i).getState();
                if (state == 1) {
                    tvView.setClickable(true);
                    tagTv.setTextColor(blackColor);
                } else if (state == 0) {
                    tvView.setClickable(false);
                    tagTv.setTextColor(lightGrayColor);

                }
                tvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any tap clears the selected-package date map. With two or more tags the
                        // count resets. Selecting a tag requests that package's calendar and shows
                        // the loading popup. Unselecting restores the starting price, rebuilds the
                        // tags from the baseline list without a calendar request, and shows the
                        // unselected dates again.
                        int size = tagTvList.size();
                        if (StaticData.getTimeAndPriceMapSelectTag() != null) {
                            StaticData.getTimeAndPriceMapSelectTag().clear();
                        }
                        if (size > 1) {
                            resetBuyCount();
                            if ("0".equals(finalTagTv.getTag())) {
                                for (int i = 0; i < size; i++) {
                                    TextView textView = tagTvList.get(i);
                                    if ("1".equals(textView.getTag())) {
                                        textView.setTextColor(blackColor);
                                        textView.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg);
                                        textView.setTag("0");
                                    }

                                }
                                finalTagTv.setTextColor(whiteColor);
                                finalTagTv.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg_click);
                                finalTagTv.setTag("1");

                                long resourceId = infos.get(finalI).getResourceId();
                                hasSelectSuitGetCalendarDate(resourceId);
                                initWholeLoadingGifPopup();
                            } else if ("1".equals(finalTagTv.getTag())) {
                                finalTagTv.setTextColor(blackColor);
                                finalTagTv.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg);
                                finalTagTv.setTag("0");
                                detail_popup_price.setText("¥" + getPrice() + "起");
                                if (productXResourceListInfosFistTime.size() > 0) {
                                    fillPriceSuitInfo(productXResourceListInfosFistTime, false);
                                }

                                //重新给日历赋值为未选择日历的
                                if (StaticData.getTimeAndPriceMapNotSelect().size() > 0) {
                                    showCanOrderDate(StaticData.getTimeAndPriceMapNotSelect());
                                    hasSelectedCalendar = false;
                                }

                            }

                        }
                    }
                });
            }
        }

        //如果只有一个标签就设置这一个默认购买
        int size = tagTvList.size();
        // A lone tag is selected and its calendar requested at once. With several tags, the
        // opening request also loads the unselected calendar, and the earlier selection is
        // highlighted again.
        if (size == 1) {
            TextView tv1 = tagTvList.get(0);
            tv1.setTextColor(whiteColor);
            tv1.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg_click);
            tv1.setTag("1");

            long resourceId = infos.get(0).getResourceId();
            hasSelectSuitGetCalendarDate(resourceId);

        } else if (size > 1) {
            if (isFirstTimeOpenPriceSuit) {
                notSelectGetCalendarData();
            }

            if (hasSelectedWhich != -1) {
                TextView tv1 = tagTvList.get(hasSelectedWhich);
                tv1.setTextColor(whiteColor);
                tv1.setBackgroundResource(R.drawable.detail_popup_tag_tv_bg_click);
                tv1.setTag("1");
            }

        }


    }

    /**
     * Requests the price calendar for one package. The ready flag is cleared first, so a tap on
     * more dates waits for the new dates. Success is parsed on the UI thread, and the loading
     * popup is dismissed in every outcome.
     */
    private void hasSelectSuitGetCalendarDate(long resourceId) {
        if (null != hasSelectedCalendarSender) {
            hasSelectedCalendarSender.cancelSender();
        }
        hasRequestSelectCalendarDataSucessFlag = false;

        hasSelectedCalendarSender = new ProductXResourceHasSelectedCalendarSender(mContext, StaticData.getProductId(), resourceId);
        hasSelectedCalendarSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(final boolean success, final Object data) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseHasSelectCalendarData((String) data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DdtLogUtil.e("hasSelectSuitGetCalendarDate的CallbackFunction()中，解析数据失败");
                            } finally {
                                wholeLoadingPopupWindowDismiss();
                            }

                        }
                    });

                } else {
                    requestFailureWholeLoadingPopupDismiss();
                    DdtLogUtil.e("标签tvView.setOnClickListener()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }

    /**
     * 解析已选择套餐的日期
     */
    private void parseHasSelectCalendarData(String data) {
        // Reads the cart id, then the token, the starting price and the price calendar of the
        // first item of the first product. Each level is checked for null. A missing
        // PriceCalendars array makes toString throw, which the caller catches and logs.
        JSONObject object = JSON.parseObject(data);
        if (null != object) {
            shoppingId = object.getString("ShoppingId");
            JSONArray ProductItems = object.getJSONArray("ProductItems");
            if (null != ProductItems) {
                JSONObject ProductItemsObject0 = ProductItems.getJSONObject(0);
                if (null != ProductItemsObject0) {
                    JSONArray XItems = ProductItemsObject0.getJSONArray("XItems");
                    if (null != XItems) {
                        JSONObject XItems0 = XItems.getJSONObject(0);
                        if (null != XItems0) {
                            token = XItems0.getString("Token");
                            JSONObject Basic = XItems0.getJSONObject("Basic");
                            if (null != Basic) {
                                JSONObject MinPrice = Basic.getJSONObject("MinPrice");

                                if (null != MinPrice) {
                                    double price = MinPrice.getDouble("Price");
                                    // Prices are truncated to whole units, and only a positive
                                    // price replaces the one shown.
                                    if ((int) price > 0) {
                                        detail_popup_price.setText("¥" + (int) price + "起");
                                    }
                                }
                            }

                            JSONArray PriceCalendars = XItems0.getJSONArray("PriceCalendars");
                            if (null != productXPriceCalendarsItemInfos) {
                                productXPriceCalendarsItemInfos.clear();
                            }
                            productXPriceCalendarsItemInfos = (ArrayList<ProductXPriceCalendarsItemInfo>) JSON.parseArray(PriceCalendars.toString(), ProductXPriceCalendarsItemInfo.class);

                            if (null != productXPriceCalendarsItemInfos && productXPriceCalendarsItemInfos.size() > 0) {
                                getTimeAndPriceCollectSelectTags();
                            }

                        }


                    }
                }
            }
        }

    }

    /**
     * 收集已选择套餐的有价格的日期
     */
    private void getTimeAndPriceCollectSelectTags() {
        // Copies the package calendar into the shared selected-package map, keyed by format-6
        // date, with the price as text or "" when there is no price. Only dates not before today,
        // compared as strings, are kept. Collection stops after getCalendarShowPriceDays entries,
        // or after the first kept date when that method returns -2 because no product info is set.
        int size = productXPriceCalendarsItemInfos.size();
        if (size > 0) {
            if (StaticData.getTimeAndPriceMapSelectTag() != null) {
                StaticData.getTimeAndPriceMapSelectTag().clear();
            }
            //需要展示的日期数据
            int calendarShowPriceDays = getCalendarShowPriceDays();

            //当前日期6
            String todayDateStr = MyDateUtil.getFormatDateStrByTime(MyDateUtil.MyCalendarInstance(), 6);

            int dataNum = 0;
            for (int i = 0; i < size; i++) {
                ProductXPriceCalendarsItemInfo itemInfo = productXPriceCalendarsItemInfos.get(i);
                ProductXPriceCalendarsUnitPriceInfo unitPriceInfo = itemInfo.getUnitPrice();
                String useDate = itemInfo.getUseDate();
                String timeStr = MyDateUtil.getFormatDateStrByTime(MyDateUtil.getLocalTimeStamp(MyDateUtil.time0800toPureStampStr(useDate)), 6);
                int price = (int) unitPriceInfo.getPrice();

                if (!TextUtils.isEmpty(timeStr) && timeStr.compareTo(todayDateStr) >= 0) {
                    if (price > 0) {
                        StaticData.getTimeAndPriceMapSelectTag().put(timeStr, "" + price);
                    } else {
                        StaticData.getTimeAndPriceMapSelectTag().put(timeStr, "");
                    }
                    // The format-6 key is stored on the item so twoHasSelectedUpdatePrice can find
                    // that date's stock and limits.
                    itemInfo.setDate6(timeStr);
                    dataNum++;
                    if (dataNum >= calendarShowPriceDays) {
                        break;
                    }

                }
            }
            // The ready flag is raised only when at least one date was collected.
            if (StaticData.getTimeAndPriceMapSelectTag().size() > 0) {
                hasRequestSelectCalendarDataSucessFlag = true;
                showCanOrderDate(StaticData.getTimeAndPriceMapSelectTag());
            }

            // The calendar counts as chosen as soon as package dates arrive: tag 1 is selected
            // automatically below. calendarDate7 takes whatever firstCanOrderDay7 showCanOrderDate
            // last produced. That is an empty string when no priced date was found.
            hasSelectedCalendar = true;

            //重置两个日期的标签状态(状态包括可点击、选中、不可点击)
            resetDateTagsStatus();

            //已选选择第一个标签
            select_date_tag_1.setClickable(false);
            select_date_tag_1.setBackgroundResource(R.drawable.select_date_tag_bg);
            calendarDate7 = firstCanOrderDay7;
            date_tag_1_top_tv.setTextColor(whiteColor);
            date_tag_1_bottom_tv.setTextColor(whiteColor);

            //按所选日期重新获取套餐信息
            requestTagsInfo(firstCanOrderDay7, false, tagTvList.size());

            twoHasSelectedUpdatePrice();


        }
    }


    //未选择日历
    private void notSelectGetCalendarData() {
        // Requests the lowest price per day across all packages, used before a package is chosen.
        // The window runs from now, shifted back by MyDateUtil.TIME_DIFF ms, to
        // getCalendarShowPriceDays − 1 days later; for example, 30 days adds 29 × 86,400,000 =
        // 2,505,600,000 ms. The 24L factor keeps the product in long arithmetic.
        if (null != notSelectCalendarSender) {
            notSelectCalendarSender.cancelSender();
        }

        long now = System.currentTimeMillis();
        long beijingNow = now - MyDateUtil.TIME_DIFF;
        // Both bounds are sent in the /Date(milliseconds+0800)/ form.
        String startDate = "/Date(" + beijingNow + "+0800)/";
        long end = beijingNow + (getCalendarShowPriceDays() - 1) * 24L * 60L * 60L * 1000L;
        String endDate = "/Date(" + end + "+0800)/";

        notSelectCalendarSender = new ProductXResourceNotSelectCalendarSender(mContext, StaticData.getProductId(), startDate, endDate);
        notSelectCalendarSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, final Object data) {
                if (success) {
                    // Parsing runs on the UI thread, since it fills the shared date-price map
                    // that the UI reads.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseNotSelectCalendarData((String) data);
                        }
                    });
                } else {
                    DdtLogUtil.e("未选择日历()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });

    }


    /**
     * 解析返回的日历数据
     */
    private void parseNotSelectCalendarData(String data) {
        // Parses minPriceDetailList into notSelectCalendarInfos and collects the entries when
        // there are any. Parse errors, including a missing list, are caught and logged, and the
        // unselected map keeps its previous content.
        try {
            notSelectCalendarInfos.clear();
            JSONObject object = JSON.parseObject(data);
            JSONArray array = object.getJSONArray("minPriceDetailList");
            notSelectCalendarInfos = (ArrayList<NotSelectCalendarInfo>) JSON.parseArray(array.toString(), NotSelectCalendarInfo.class);

            if (notSelectCalendarInfos.size() > 0) {
                DdtLogUtil.e("parseNotSelectCalendarData中()的CallbackFunction()中，成功返回数据个数>0");
                getTimeAndPriceCollectNotSelectTags();
            }

        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("parseNotSelectCalendarData中()的CallbackFunction()中，解析数据失败");
        }
    }

    /**
     * Fills the shared unselected map from the response, keyed by format-6 date, with the minimum
     * price as text or "" when it is not positive. Unlike the package version, no today filter or
     * day cap applies. The quick date tags are then redrawn; runOnUiThread runs immediately
     * because parsing already happens on the UI thread.
     */
    private void getTimeAndPriceCollectNotSelectTags() {
        final int size = notSelectCalendarInfos.size();
        if (size > 0) {
            if (StaticData.getTimeAndPriceMapNotSelect() != null) {
                StaticData.getTimeAndPriceMapNotSelect().clear();
            }

            for (int i = 0; i < size; i++) {
                NotSelectCalendarInfo notSelectCalendarInfo = notSelectCalendarInfos.get(i);
                String date = notSelectCalendarInfo.getDate();
                int price = (int) notSelectCalendarInfo.getMinPrice();
                String timeStr = MyDateUtil.getFormatDateStrByTime(MyDateUtil.getLocalTimeStamp(MyDateUtil.time0800toPureStampStr(date)), 6);
                if (!TextUtils.isEmpty(timeStr)) {
                    if (price > 0) {
                        StaticData.getTimeAndPriceMapNotSelect().put(timeStr, "" + price);
                    } else {
                        StaticData.getTimeAndPriceMapNotSelect().put(timeStr, "");
                    }
                }

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCanOrderDate(StaticData.getTimeAndPriceMapNotSelect());
                }
            });

        }

    }

    /**
     * Needs both a package and a date. The chosen format-7 date is converted to format 6, which
     * looks up that day's price in the selected-package map and finds the first calendar item with
     * the same date to take its stock and limits. An unparsable date changes nothing, and a date
     * with no matching item keeps the earlier limits.
     */
    private void twoHasSelectedUpdatePrice() {
        if (hasSelectedSuitNumberTag() != -1 && hasSelectedCalendar()) {
            String date6 = "";
            try {
                SimpleDateFormat format1 = MyDateUtil.MySimpleDateFormat(6);
                SimpleDateFormat format2 = MyDateUtil.MySimpleDateFormat(7);
                Date d = format2.parse(calendarDate7);
                date6 = format1.format(d);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(date6)) {
                oneSuitDefaultSelectPrice = StaticData.getTimeAndPriceMapSelectTag().get(date6);
                if (!TextUtils.isEmpty(oneSuitDefaultSelectPrice)) {
                    detail_popup_price.setText("¥" + oneSuitDefaultSelectPrice);
                }

                if (productXPriceCalendarsItemInfos.size() > 0) {
                    for (ProductXPriceCalendarsItemInfo itemInfo : productXPriceCalendarsItemInfos) {
                        if (date6.equals(itemInfo.getDate6())) {
                            inventoryCount = itemInfo.getInventoryCount();
                            minCount = itemInfo.getMinCount();
                            maxCount = itemInfo.getMaxCount();
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * 设置可订日期
     */
    private void showCanOrderDate(TreeMap<String, String> timeAndPriceMap) {
        // Picks the first orderable day in a date-price map and the day after it, then redraws
        // both quick date tags. Both tags are hidden first, and every derived field is reset, so
        // nothing from the previous call survives a map without an orderable day.
        select_date_tag_1.setVisibility(View.GONE);
        select_date_tag_2.setVisibility(View.GONE);

        //当前日期
        Calendar todayCal = MyDateUtil.MyCalendarInstance();
        Calendar tomorrowCal = (Calendar) todayCal.clone();
        Calendar afterCal = (Calendar) todayCal.clone();
        tomorrowCal.add(Calendar.DAY_OF_MONTH, 1);
        afterCal.add(Calendar.DAY_OF_MONTH, 2);

        todayDate6 = MyDateUtil.getFormatDateStrByTime(todayCal, 6);
        tomorrowDate6 = MyDateUtil.getFormatDateStrByTime(tomorrowCal, 6);
        afterDate6 = MyDateUtil.getFormatDateStrByTime(afterCal, 6);

        firstCanOrderDay6 = "";
        secondCanOrderDay6 = "";

        firstCanOrderDay7 = "";
        secondCanOrderDay7 = "";

        firstCanOrderDay17 = "";
        secondCanOrderDay17 = "";

        firstDayCanOrderFlag = false;
        secondDayCanOrderFlag = false;

        // An empty map leaves both flags false. Both quick date tags are then shown as not
        // orderable.
        if (timeAndPriceMap.size() >= 1) {
            try {
                // A TreeMap iterates keys in ascending order, so the first entry with a price and
                // a date not before today is the earliest orderable day. The second tag is the
                // next calendar day, orderable only when the map has a price for it. For example,
                // three days priced "", "120" and "150" make the second day the first tag and the
                // third day the second tag, both orderable.
                Iterator<Map.Entry<String, String>> it = timeAndPriceMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String date = entry.getKey();
                    String price = entry.getValue();
                    if (!TextUtils.isEmpty(price) && date.compareTo(todayDate6) >= 0) {
                        firstDayCanOrderFlag = true;
                        firstCanOrderDay6 = date;
                        try {
                            secondCanOrderDay6 = MyDateUtil.getFormatDateStrByTime(String.valueOf(MyDateUtil.getTimeLongByFormatDate(firstCanOrderDay6, 6) + 86400000L), 6);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(secondCanOrderDay6) && timeAndPriceMap.containsKey(secondCanOrderDay6)) {
                            String itsPrice = timeAndPriceMap.get(secondCanOrderDay6);
                            if (!TextUtils.isEmpty(itsPrice)) {
                                secondDayCanOrderFlag = true;
                            }
                        }
                        break;
                    }

                }

                try {

                    // Both days are also formatted as 17 for display and as 7 for requests.
                    SimpleDateFormat format1 = MyDateUtil.MySimpleDateFormat(6);
                    SimpleDateFormat format2 = MyDateUtil.MySimpleDateFormat(17);
                    SimpleDateFormat format3 = MyDateUtil.MySimpleDateFormat(7);
                    Date d;
                    if (!TextUtils.isEmpty(firstCanOrderDay6)) {
                        d = format1.parse(firstCanOrderDay6);
                        firstCanOrderDay17 = format2.format(d);
                        firstCanOrderDay7 = format3.format(d);
                    }
                    if (!TextUtils.isEmpty(secondCanOrderDay6)) {
                        d = format1.parse(secondCanOrderDay6);
                        secondCanOrderDay17 = format2.format(d);
                        secondCanOrderDay7 = format3.format(d);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //重置两个标签日期显示的状态
        resetTwoTagsStatus();

        // Listeners are attached only for orderable tags, because setOnClickListener also makes a
        // view clickable.
        if (firstDayCanOrderFlag) {
            select_date_tag_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading popup is shown only when there are several tags. With one tag,
                    // requestTagsInfo sends nothing, and its response is what dismisses the popup.
                    if (tagTvList.size() > 1) {
                        initWholeLoadingGifPopup();
                    }
                    // Choosing the first tag marks a date as chosen, redraws both tags, and
                    // highlights this one as unclickable. It then requests packages for that date,
                    // stores the date, updates the price and limits, and resets the count.
                    hasSelectedCalendar = true;
                    //重置两个日期的标签状态(状态包括可点击、选中、不可点击)
                    resetDateTagsStatus();

                    //已选选择第一个标签
                    select_date_tag_1.setClickable(false);
                    select_date_tag_1.setBackgroundResource(R.drawable.select_date_tag_bg);

                    //按所选日期重新获取套餐信息
                    requestTagsInfo(firstCanOrderDay7, false, tagTvList.size());

                    calendarDate7 = firstCanOrderDay7;
                    date_tag_1_top_tv.setTextColor(whiteColor);
                    date_tag_1_bottom_tv.setTextColor(whiteColor);

                    twoHasSelectedUpdatePrice();
                    resetBuyCount();
                }
            });
        }

        if (secondDayCanOrderFlag) {
            select_date_tag_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagTvList.size() > 1) {
                        initWholeLoadingGifPopup();
                    }
                    hasSelectedCalendar = true;
                    //重置两个日期的标签状态(状态包括可点击、选中、不可点击)
                    resetDateTagsStatus();
                    //已选选择第2个标签
                    select_date_tag_2.setClickable(false);
                    select_date_tag_2.setBackgroundResource(R.drawable.select_date_tag_bg);

                    //按所选日期重新获取套餐信息
                    requestTagsInfo(secondCanOrderDay7, false, tagTvList.size());

                    // The second tag does the same with the next day's format-7 date.
                    calendarDate7 = secondCanOrderDay7;

                    date_tag_2_top_tv.setTextColor(whiteColor);
                    date_tag_2_bottom_tv.setTextColor(whiteColor);
                    twoHasSelectedUpdatePrice();
                    resetBuyCount();
                }
            });
        }
    }

    /**
     * 两个标签的状态重置
     */
    private void resetTwoTagsStatus() {
        // Labels the two tags relative to today. When the first orderable day is today, tomorrow
        // or the day after, its word label goes on top with the date below, and the second tag
        // gets the next word where one applies. Otherwise the dates go on top with no second line.
        if (todayDate6.equals(firstCanOrderDay6)) {
            selectTagDateSet(View.VISIBLE, select_date_tag_1, firstDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_1_top_tv, date_tag_1_bottom_tv, "今天", firstCanOrderDay17);
            selectTagDateSet(View.VISIBLE, select_date_tag_2, secondDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv, "明天", secondCanOrderDay17);
        } else if (tomorrowDate6.equals(firstCanOrderDay6)) {
            selectTagDateSet(View.VISIBLE, select_date_tag_1, firstDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_1_top_tv, date_tag_1_bottom_tv, "明天", firstCanOrderDay17);
            selectTagDateSet(View.VISIBLE, select_date_tag_2, secondDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv, "后天", secondCanOrderDay17);
        } else if (afterDate6.equals(firstCanOrderDay6)) {
            selectTagDateSet(View.VISIBLE, select_date_tag_1, firstDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_1_top_tv, date_tag_1_bottom_tv, "后天", firstCanOrderDay17);
            selectTagDateSet(View.VISIBLE, select_date_tag_2, secondDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv, secondCanOrderDay17, "");
        } else {
            selectTagDateSet(View.VISIBLE, select_date_tag_1, firstDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_1_top_tv, date_tag_1_bottom_tv, firstCanOrderDay17, "");
            selectTagDateSet(View.VISIBLE, select_date_tag_2, secondDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv, secondCanOrderDay17, "");

        }
    }

    /**
     * 重置两个日期标签的选中状态
     */
    private void resetDateTagsStatus() {
        // Restores the unselected look of both tags and keeps their texts.
        selectTagDateSet(View.VISIBLE, select_date_tag_1, firstDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_1_top_tv, date_tag_1_bottom_tv);
        selectTagDateSet(View.VISIBLE, select_date_tag_2, secondDayCanOrderFlag, R.drawable.not_select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv);
    }

    /**
     * 设置日期标签的可订状态和颜色
     */
    private void selectTagDateSet(int visible, LinearLayout layout, boolean canOrder, int backgroundRes, TextView t1, TextView t2) {
        // Sets visibility, clickability and background, and colors both texts black when orderable
        // or light gray when not.
        layout.setVisibility(visible);
        layout.setClickable(canOrder);
        layout.setBackgroundResource(backgroundRes);
        if (canOrder) {
            t1.setTextColor(blackColor);
            t2.setTextColor(blackColor);
        } else {
            t1.setTextColor(lightGrayColor);
            t2.setTextColor(lightGrayColor);
        }

    }

    /**
     * 用于设置可订日期的展示方式
     */
    private void selectTagDateSet(int visible, LinearLayout layout, boolean canOrder, int backgroundRes, TextView t1, TextView t2, String text1, String text2) {
        // Works like the shorter overload but also sets the texts, hiding the second line when its
        // text is empty. A tag that cannot be ordered shows the not-orderable text on its second
        // line, which stays hidden if that line was hidden.
        layout.setVisibility(visible);
        layout.setClickable(canOrder);
        layout.setBackgroundResource(backgroundRes);
        t1.setText(text1);

        if (!TextUtils.isEmpty(text2)) {
            t2.setText(text2);
            t2.setVisibility(View.VISIBLE);
        } else {
            t2.setVisibility(View.GONE);
        }

        if (canOrder) {
            t1.setTextColor(blackColor);
            t2.setTextColor(blackColor);
        } else {
            t1.setTextColor(lightGrayColor);
            t2.setTextColor(lightGrayColor);
            t2.setText("不可订");
        }

    }

    /**
     * 判断是否已经选择了套餐，并返回number
     */
    private int hasSelectedSuitNumberTag() {
        // Returns the tagTvList index of the first selected tag, or -1 when none is selected. It
        // also stores that tag's text in selectSuitName for the order trace.
        int size = tagTvList.size();
        int selectedTag = -1;
        for (int i = 0; i < size; i++) {
            TextView textView = tagTvList.get(i);
            if ("1".equals(textView.getTag())) {
                selectedTag = i;
                selectSuitName = textView.getText().toString();
                break;
            }

        }
        return selectedTag;
    }

    /**
     * 判断是否已经选择了日历
     */
    private boolean hasSelectedCalendar() {
        return hasSelectedCalendar;
    }

    /**
     * 计算两个日期之间的月份
     */
    private int getCalenderMonthDuration(Calendar minCalendar, Calendar maxCalendar) {
        // Month difference that ignores days, or 0 when either calendar is null. For example,
        // November of one year to February of the next gives 1 × 12 + 1 − 10 = 3, since months
        // count from 0.
        int i = 0;
        if (minCalendar == null || maxCalendar == null) {
            return 0;
        } else {
            i = maxCalendar.get(Calendar.YEAR) - minCalendar.get(Calendar.YEAR);
            return i * 12 + maxCalendar.get(Calendar.MONTH) - minCalendar.get(Calendar.MONTH);
        }
    }


    /**
     * Handles the date picker result. For the package calendar, the chosen date is stored,
     * packages are requested for it, and the price and limits are updated. For the unselected
     * calendar, packages are requested and that day's starting price comes from the unselected
     * map. Both then redraw the quick date tags and reset the count; results without data or a
     * date are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DdtConst.DETAIL_CALENDAR_REQUEST_CODE) {

            if (null != data) {
                Calendar calendar = (Calendar) data.getSerializableExtra("key_calendar_single_date");


                if (null != calendar) {
                    String dateStr6 = MyDateUtil.getFormatDateStrByTime(calendar, 6);
                    String dateStr7 = MyDateUtil.getFormatDateStrByTime(calendar, 7);
                    String dateStr9 = MyDateUtil.getFormatDateStrByTime(calendar, 9);
                    if (!TextUtils.isEmpty(dateStr6)) {
                        calendarDate6 = dateStr6;
                    }
                    if (!TextUtils.isEmpty(dateStr7)) {
                        calendarDate7 = dateStr7;
                        //按所选日期重新获取套餐信息
                        requestTagsInfo(calendarDate7, false, tagTvList.size());
                    }
                    twoHasSelectedUpdatePrice();

                    calendarBackResetTwoDateTags(calendar);
                    resetBuyCount();
                }
            }
        } else if (requestCode == DdtConst.DETAIL_CALENDAR_REQUEST_CODE_NOT_SELECT) {
            if (null != data) {
                Calendar calendar = (Calendar) data.getSerializableExtra("key_calendar_single_date");


                if (null != calendar) {
                    String dateStr6 = MyDateUtil.getFormatDateStrByTime(calendar, 6);
                    String dateStr7 = MyDateUtil.getFormatDateStrByTime(calendar, 7);
                    String dateStr9 = MyDateUtil.getFormatDateStrByTime(calendar, 9);

                    if (!TextUtils.isEmpty(dateStr7)) {
                        calendarDate7 = dateStr7;
                        //按所选日期重新获取套餐信息
                        requestTagsInfo(calendarDate7, false, tagTvList.size());
                    }
                    if (!TextUtils.isEmpty(dateStr6)) {
                        calendarDate6 = dateStr6;
                        // The shown price is replaced only when that day has a price in the
                        // unselected map.
                        String price = StaticData.getTimeAndPriceMapNotSelect().get(dateStr6);
                        if (!TextUtils.isEmpty(price)) {
                            detail_popup_price.setText("¥" + price + "起");
                        }
                    }


                    calendarBackResetTwoDateTags(calendar);
                    resetBuyCount();
                }
            }
        }


    }

    /**
     * Marks a date as chosen and redraws the tags. When the picked date equals one of the quick
     * days, that tag is highlighted. Otherwise the first tag becomes invisible but keeps its
     * space, and the second tag shows the picked date highlighted.
     */
    private void calendarBackResetTwoDateTags(Calendar calendar) {
        hasSelectedCalendar = true;
        String dateStr17 = MyDateUtil.getFormatDateStrByTime(calendar, 17);
        resetTwoTagsStatus();
        if (calendarDate6.equals(firstCanOrderDay6)) {
            resetDateTagsStatus();
            select_date_tag_1.setClickable(false);
            select_date_tag_1.setBackgroundResource(R.drawable.select_date_tag_bg);
            date_tag_1_top_tv.setTextColor(whiteColor);
            date_tag_1_bottom_tv.setTextColor(whiteColor);
        } else if (calendarDate6.equals(secondCanOrderDay6)) {
            resetDateTagsStatus();
            select_date_tag_2.setClickable(false);
            select_date_tag_2.setBackgroundResource(R.drawable.select_date_tag_bg);
            date_tag_2_top_tv.setTextColor(whiteColor);
            date_tag_2_bottom_tv.setTextColor(whiteColor);
        } else {
            if (!TextUtils.isEmpty(dateStr17)) {
                select_date_tag_1.setVisibility(View.INVISIBLE);
                select_date_tag_2.setClickable(false);
                selectTagDateSet(View.VISIBLE, select_date_tag_2, true, R.drawable.select_date_tag_bg, date_tag_2_top_tv, date_tag_2_bottom_tv, dateStr17, "");
                date_tag_2_top_tv.setTextColor(whiteColor);
                date_tag_2_bottom_tv.setTextColor(whiteColor);
            }


        }

    }

    /**
     * 设置控件为图标字体
     */
    private void setIconfont(TextView textView) {
        // Icon glyphs come from the font loaded in onCreate.
        textView.setTypeface(mTypeface);
    }

    /**
     * Cancels each outstanding sender and clears its field, then dismisses the loading popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != productXResourceListSender) {
            productXResourceListSender.cancelSender();
            productXResourceListSender = null;
        }

        if (null != hasSelectedCalendarSender) {
            hasSelectedCalendarSender.cancelSender();
            hasSelectedCalendarSender = null;
        }

        if (null != notSelectCalendarSender) {
            notSelectCalendarSender.cancelSender();
            notSelectCalendarSender = null;
        }

        if (null != shoppingDetailUpdateSender) {
            shoppingDetailUpdateSender.cancelSender();
            shoppingDetailUpdateSender = null;
        }

        if (null != productDetailSender) {
            productDetailSender.cancelSender();
            productDetailSender = null;
        }

        if (null != ttdRecommendXSearchSender) {
            ttdRecommendXSearchSender.cancelSender();
            ttdRecommendXSearchSender = null;
        }
        wholeLoadingPopupWindowDismiss();

    }

    /**
     * Sets the time zone MyDateUtil uses, logs the page view after 2500 ms and refreshes the
     * unread badge. On returns after the first resume, the popup's animation is turned off and
     * applied on SDK versions below 24. Any loading popup left from an order is also dismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyDateUtil.setBeijingTimeZone();

        //延迟2.5秒执行PV埋点
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("productid", StaticData.getProductId());
                CtripActionLogUtil.logPage("10320664102", map);
                DdtLogUtil.e("DetailPageActivity执行onResume，详情页PV埋点：" + map.toString());
            }
        }, 2500);

        if (isFirstTimeEnterDetailPageActivityFlag) {
            isFirstTimeEnterDetailPageActivityFlag = false;
        } else {
            if (null != popupWindow) {
                if (Build.VERSION.SDK_INT < 24) {
                    popupWindow.setAnimationStyle(0);
                    popupWindow.update();
                }
            }
            wholeLoadingPopupWindowDismiss();
        }


        // The badge is updated through runOnUiThread, and a null or zero count hides it.
        CTChatClientProxy.getInstance("TL01").getAllUnreadMessageCount(new CTChatResultCallBack<Integer>() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode errorCode, final Integer unreadCount, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (unreadCount != null && unreadCount > 0) {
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
     * Channel 1 is used when no product info is current.
     */
    private int getSalesChannel() {
        int channel = 1;
        if (null != StaticData.getCurrentProductInfo()) {
            channel = StaticData.getCurrentProductInfo().getSalesChannel();
        }
        return channel;
    }

    /**
     * -2 stands for no product info; the minimum price is truncated to an integer.
     */
    private int getPrice() {
        int price = -2;
        if (null != StaticData.getCurrentProductInfo()) {
            price = (int) StaticData.getCurrentProductInfo().getMinPrice();
        }
        return price;
    }

    private String getProductName() {
        String productName = "";
        if (null != StaticData.getCurrentProductInfo()) {
            productName = StaticData.getCurrentProductInfo().getProductName();
        }
        return productName;
    }


    private String getProductImgUrl() {
        String imgUrl = "";
        if (null != StaticData.getCurrentProductInfo()) {
            imgUrl = StaticData.getCurrentProductInfo().getImgUrl();
        }
        return imgUrl;
    }


    /**
     * Number of calendar days to show, from the current product, or -2 when no product is current.
     */
    public static int getCalendarShowPriceDays() {
        int day = -2;
        if (null != StaticData.getCurrentProductInfo()) {
            day = StaticData.getCurrentProductInfo().getCalendarAddDays();
        }
        return day;
    }

    private String getAdvisorUId() {
        String advisorUid = "";
        if (null != StaticData.getCurrentProductInfo()) {
            advisorUid = StaticData.getCurrentProductInfo().getAdvisorUid();
        }
        return advisorUid;
    }

    private boolean getIsActive() {
        boolean isActive = false;
        if (null != StaticData.getCurrentProductInfo()) {
            isActive = StaticData.getCurrentProductInfo().isActive();
        }
        return isActive;
    }

    /**
     * Bookable only when the product's timing description equals the fixed text.
     */
    private boolean getBookable() {
        boolean isBookable = false;
        if (null != StaticData.getCurrentProductInfo()) {
            String timingDesc = StaticData.getCurrentProductInfo().getTimingDesc();
            if ("当前可订今日".equals(timingDesc)) {
                isBookable = true;
            }
        }
        return isBookable;
    }


    /**
     * Maps a resource type code to the display name sent in traces. An empty code gives "", and an
     * unknown code gives the same name as "6".
     */
    private String getResourceType(String type) {
        String name = "";
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "1":
                    name = "徒步向导";
                    break;
                case "2":
                    name = "带车向导";
                    break;

                case "3":
                    name = "包车";
                    break;

                case "4":
                    name = "餐厅代订";
                    break;

                case "5":
                    name = "门票代订";
                    break;

                case "6":
                    name = "当地活动";
                    break;

                case "7":
                    name = "民宿代订";
                    break;

                case "8":
                    name = "当地特产";
                    break;

                case "9":
                    name = "接送机";
                    break;

                case "10":
                    name = "旅途聚会";
                    break;

                default:
                    name = "当地活动";
                    break;

            }
        }
        return name;
    }

    /**
     * Shows or hides the loading dialog, creating it on first show; errors are printed and
     * ignored.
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
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a chat agent for the product. On success, a detail link built like the share link
     * but without the city id is Base64-encoded and sent in a chat URI for the returned agent id,
     * along with the product's name, price and image. On failure it retries until
     * DdtConst.COUNT_REQUEST_IM attempts, then resets the counter, hides the dialog and shows the
     * returned text or a fallback message.
     */
    private void requestImData() {
        requestImSender = new RequestImSender(mContext, "0102000100", StaticData.getProductId());
        requestImSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, final Object data) {
                if (success) {
                    String linkUrl = "";
                    try {
                        if ("fat".equals(LocalConfig.GetAppEnv())) {
                            linkUrl = "https://fat.travel-portal.example/webapp/vacations/localtone/detail";
                        } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                            linkUrl = "https://uat.travel-portal.example/webapp/vacations/localtone/detail";
                        } else {
                            linkUrl = "https://www.travel-portal.example/webapp/vacations/localtone/detail";
                        }
                        linkUrl = linkUrl + "?id=" + StaticData.getProductId() + "&key=" + StaticData.getSearchKey() + "&type=" + StaticData.getSearchType() + "&sort=" + StaticData.getSortType();
                        String tagString = "";
                        try {
                            ArrayList<Integer> tagsList = (ArrayList<Integer>) StaticData.getTagIds();
                            tagString = tagString + String.valueOf(tagsList.get(0));
                            for (int i = 1; i < tagsList.size(); i++) {
                                tagString = tagString + "-" + String.valueOf(tagsList.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        linkUrl = linkUrl + "&tags=" + tagString;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String linkUrlBase64 = new String(Base64.encode(linkUrl.getBytes(), Base64.DEFAULT));


                    String ProcessorUID = data.toString();
                    String url = "ctrip://wireless/tour_chat?";
                    url = url + "uid=" + ProcessorUID;

                    Uri uri = Uri.parse(url + "&comefrom=0&isCounselor=1&textTitle=" + getProductName() + "&textDesc=￥" + getPrice() + "起&urlAvatar=" + getProductImgUrl() + "&jumpUrl=" + linkUrlBase64 + "&isBase64Flag=1");

                    Bus.callData(mContext, "tour/handleURL", uri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDialog(false);
                        }
                    });


                } else {
                    // Each failure calls this method again, so attempts are counted here and not
                    // in a loop.
                    countRequestIm++;
                    if (countRequestIm < DdtConst.COUNT_REQUEST_IM) {
                        requestImData();
                        DdtLogUtil.e("请求IM次数：" + countRequestIm);
                    } else {
                        countRequestIm = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshDialog(false);
                                if (null != data) {
                                    AndroidUtil.showToast(mContext, data.toString());
                                } else {
                                    AndroidUtil.showToast(mContext, "分配客服失败，请重试~");
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Shows the full-screen loading popup after DdtConst.POPUP_WINDOW_POST_DELAYED_TIME, unless
     * one is already showing, so overlapping requests do not stack popups. Tapping it closes it.
     */
    private void initWholeLoadingGifPopup() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == wholeLoadingPopupWindow || !wholeLoadingPopupWindow.isShowing()) {
                        View guideView = LayoutInflater.from(mContext).inflate(R.layout.detail_page_order_now_popup_gif_ll, null);
                        wholeLoadingPopupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        wholeLoadingPopupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
                        guideView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (null != wholeLoadingPopupWindow) {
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
     * Dismisses after 400 ms. The delayed Handler needs a Looper on the thread that creates it, so
     * off the main thread the post is first moved to the UI thread.
     */
    private void wholeLoadingPopupWindowDismiss() {
        if (isMainThread()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != wholeLoadingPopupWindow) {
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
                                if (null != wholeLoadingPopupWindow) {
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
     * Waits 1400 ms before the usual 400 ms dismissal, 1800 ms in total.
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
     * True when called on the main thread.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * Page transformer that shrinks neighboring pages vertically while keeping their full width.
     */
    class MyTransformer implements ViewPager.PageTransformer {
        private static final float MAX_SCALE = 1.0f;
        private static final float MIN_SCALE = 0.95f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                // This page is way off-screen to the left.
                view.setScaleX(MAX_SCALE);
                view.setScaleY(MIN_SCALE);

            } else if (position <= 1) {
                // Height scale runs linearly from 1.0 at the center to 0.95 one page away; for
                // example, position 0.5 gives 0.95 + 0.5 × 0.05 = 0.975.
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);


                // A tiny 0.2 px shift toward the center is applied to pages on either side.
                if (position > 0) {
                    view.setTranslationX(-0.2f);
                } else if (position < 0) {
                    view.setTranslationX(0.2f);
                }

                view.setScaleX(MAX_SCALE);
                view.setScaleY(scaleFactor);
            } else {
                // This page is way off-screen to the right.
                view.setScaleX(MAX_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }


}

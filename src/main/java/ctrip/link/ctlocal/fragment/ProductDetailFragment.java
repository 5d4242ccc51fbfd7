/*
 * Shows one product page inside a swipeable detail screen. The page index comes from the fragment
 * arguments, and the view is returned and the product requested only when that index lies within
 * StaticData's offscreen page limit of the current page. When the product arrives it is cached in
 * StaticData by page index, and fillWidgetData renders the header, price, tags, stars, location,
 * rich-text features and core tags. fillWidgetData then starts follow-up requests for coupons, for
 * order notes (only when the price is positive) and, for sales channel 1, for a price calendar
 * that yields the earliest bookable-day tip. Scroll changes drive the host activity's anchor
 * button through controlAnchorBtnShow. Each sender is cancelled before it is replaced, and the
 * product request is also cancelled when the view is destroyed.
 */
package ctrip.link.ctlocal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.base.logical.component.widget.RoundAngleImageView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.component.DetailScrollView;
import ctrip.link.ctlocal.component.MyWebView;
import ctrip.link.ctlocal.info.DetailOrderKnowInfo;
import ctrip.link.ctlocal.info.DetailPromotionInfo;
import ctrip.link.ctlocal.info.NotSelectCalendarInfo;
import ctrip.link.ctlocal.interfaces.DetailPreLoadSuitListener;
import ctrip.link.ctlocal.map.DetailNavigationMapActivity;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.DetailCouponSender;
import ctrip.link.ctlocal.sender.DetailOrderKnowSender;
import ctrip.link.ctlocal.sender.ProductDetailSender;
import ctrip.link.ctlocal.sender.ProductXResourceNotSelectCalendarSender;
import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;
import ctrip.link.ctlocal.tcp.commonmodel.Tag;
import ctrip.link.ctlocal.tcp.commonmodel.TagDto;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.MyDateUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
    产品(活动)详情页滑动页面
 */
public class ProductDetailFragment extends DdtBaseFragment {
    public static final String TAG = "hsq";
    /**
     * Set to true at the end of onCreateView, once initView has bound every view field.
     */
    private boolean isPrepared;            // 标识碎片中的布局是否已经加载完成
    private DetailScrollView scrollView;  // 跟随滚动的scrollView
    private DetailPageActivity mContext;
    /**
     * Stays null unless initView finds the host activity is a DetailPageActivity;
     * controlAnchorBtnShow reads its order_tv and anchor_btn through this field.
     */
    private DetailPageActivity detailActivity = null;  // 所在的详情页Activity
    private RoundAngleImageView header_img;  // 头部图片
    private TextView detail_header_tv, detail_price, detail_order_today_tip_tv, detail_position_tv;  // 头部标题，大红价格,当前预定日期（当前可订 今日/明日/日期）
    private LinearLayout product_detail_tags_ll, detail_score_ll, order_know_content_ll, detail_position_rl, item_3_ll;  // 头部标签//热门等级//预定须知内容//位置//
    private LayoutInflater mInflater;
    private View view_below_coupon;
    public LinearLayout detail_characteristic_ll, order_to_know_top_ll, detail_how_to_use_ll;     // ★产品特色//预定须知//如何使用★外头的布局
    /**
     * Position of this page in StaticData's product id list. It is compared with
     * StaticData.getCurrentItem() to decide whether the page loads at all and whether it is the
     * current page that may update the host activity.
     */
    private int indexFromArgs = 0;  // 从arguments中传递过来的index
    /**
     * Looked up from StaticData by indexFromArgs. If that lookup throws, it keeps its previous
     * value (initially 0), and the coupon and calendar requests then use that value.
     */
    private long productId;
    private MyWebView detail_characteristic_webview;  // 产品特色
    private RelativeLayout detail_coupon_rl;  // 可用优惠券
    /**
     * Replaced by the list from each successful coupon response; the popup reads whatever list is
     * held when it opens.
     */
    private ArrayList<DetailPromotionInfo> detailPromotionInfos;
    private PopupWindow couponPopupWindow;
    private DetailCouponSender detailCouponSender;
    /**
     * Estimated width in pixels of one tag character, from 10 sp; the tag row uses it to decide
     * how many tags fit.
     */
    private int mTagOneFontWidth;   // "特色活动"标签1个字的宽度
    private Typeface typeface;      // 字体样式
    /**
     * Assigned only from a parsed product response. fillWidgetData, the click listeners and the
     * calendar and order-note requests all read it, so none of them may run before a product has
     * arrived.
     */
    private ProductInfo product;     // 用于存放传递过来的具体产品信息
    private ProductDetailSender productDetailSender;
    /**
     * ARGB colours: the first tints filled stars and the upper half of a half star, the second
     * tints empty stars and the lower half.
     */
    private int starBlueColor = 0xff6890a5;
    private int starGrayColor = 0xffeeeeee;
    /**
     * Fallback coordinates, used whenever the cached location cannot be read in onCreateView.
     */
    private double mLatitude = 31.221875;
    private double mLongitude = 121.351682;
    /**
     * Per-instance flag, so the delayed anchor-button check after loading is posted at most once
     * for this fragment.
     */
    private boolean firstProductHasJudgedAnchor = false;    // 针对第一个产品标识
    private DetailPreLoadSuitListener detailPreLoadSuitListener;
    private ProductXResourceNotSelectCalendarSender notSelectCalendarSender;  // 未选择日期的
    /**
     * Cleared and then replaced by the parsed calendar list on each calendar response.
     */
    private ArrayList<NotSelectCalendarInfo> notSelectCalendarInfos = new ArrayList<>();  // 未选择日期历史价格
    private ArrayList<DetailOrderKnowInfo> orderKnowInfos = new ArrayList<>();  // 预定须知
    private DetailOrderKnowSender detailOrderKnowSender;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than DetailPageActivity; every sender and inflation in this class uses mContext.
        mContext = (DetailPageActivity) context;
    }

    public DetailScrollView getScrollView() {
        return scrollView;
    }

    // 获取产品特色离父布局item_3_ll的真实top
    public int getDetailCharacteristicLlTop() {
        // Adds the section's top to item_3_ll's top, both in pixels relative to their own parents,
        // to give one offset in the scrolled content; for example 40 + 600 gives 640. Before
        // layout both values are 0.
        return detail_characteristic_ll.getTop() + item_3_ll.getTop();
    }

    // 获取预定须知离父布局item_3_ll的真实top
    public int getOrderTop() {
        return order_to_know_top_ll.getTop() + item_3_ll.getTop();
    }

    // 获取如何使用离父布局item_3_ll的真实top
    public int getHowToUseTop() {
        return detail_how_to_use_ll.getTop() + item_3_ll.getTop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set by newInstance. Without them indexFromArgs stays 0, so the page
        // behaves as the first one.
        Bundle bundle = getArguments();   // 获取传递过来的arguments——数据对应的position
        if (bundle != null) {
            indexFromArgs = bundle.getInt("index");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mInflater = inflater;
        // attachToRoot is false because the container adds the returned view itself; mRootView
        // must be set before initView, which looks up every child through it.
        mRootView = mInflater.inflate(R.layout.product_detail_fragment, container, false);

        mTagOneFontWidth = AndroidUtil.sp2px(mContext, 10);

        // The icon font must be loaded before initView, because setIconfont and every star glyph
        // use this typeface.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        // 从缓存中首先获取当前位置
        try {
            // Each cast unboxes the cached object as a double. Any exception from the read or the
            // cast skips the rest of the block, so if the latitude read succeeds and the longitude
            // read fails, only the latitude is replaced and the longitude keeps its fallback.
            mLatitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LAT_MODIFY");
            mLongitude = (double) SAVE.readObjectFromFile(mContext, "LOCATE_LON_MODIFY");
        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("ProductDetailFragment中从缓存取经纬度异常");
        }

        initView();

        isPrepared = true;

        // 只有当前页及其预加载范围内的页面才加载数据并返回布局
        if (StaticData.getCurrentItem() != -2 && Math.abs(indexFromArgs - StaticData.getCurrentItem()) <= StaticData.getSetOffscreenPageLimit()) {

            // Starts the asynchronous product request. The view is returned at once, and its
            // contents are filled in later by fillWidgetData.
            getProductDetailData();

            // view打印
            DdtLogUtil.e("第" + (indexFromArgs + 1) + "个onCreateView");
            return mRootView;

        }

        // Returning null leaves the fragment without a view, so the framework skips onViewCreated
        // for it and none of the bound views appear on screen.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DdtLogUtil.e("onViewCreated:第" + (indexFromArgs + 1));
    }

    public void setDetailPreLoadSuitListener(DetailPreLoadSuitListener detailPreLoadSuitListener) {
        this.detailPreLoadSuitListener = detailPreLoadSuitListener;
    }

    private void initView() {

        // These three arrow and icon TextViews draw their glyphs from the icon font, so they need
        // the typeface that onCreateView loaded just before.
        TextView detail_score_right_arrow = mRootView.findViewById(R.id.detail_score_right_arrow);
        setIconfont(detail_score_right_arrow);
        TextView detail_position_right_arrow = mRootView.findViewById(R.id.detail_position_right_arrow);
        setIconfont(detail_position_right_arrow);
        TextView detail_position_icon = mRootView.findViewById(R.id.detail_position_icon);
        setIconfont(detail_position_icon);

        scrollView = mRootView.findViewById(R.id.product_detail_scrollview);
        header_img = mRootView.findViewById(R.id.detail_header_img);
        detail_header_tv = mRootView.findViewById(R.id.detail_header_tv);
        product_detail_tags_ll = mRootView.findViewById(R.id.detail_tags);
        detail_price = mRootView.findViewById(R.id.detail_price);
        detail_order_today_tip_tv = mRootView.findViewById(R.id.detail_order_today_tip_tv);
        detail_score_ll = mRootView.findViewById(R.id.detail_score_ll);
        detail_position_tv = mRootView.findViewById(R.id.detail_position_tv);
        detail_characteristic_webview = mRootView.findViewById(R.id.detail_characteristic_webview);
        order_know_content_ll = mRootView.findViewById(R.id.order_know_content_ll);
        detail_position_rl = mRootView.findViewById(R.id.detail_position_rl);
        item_3_ll = mRootView.findViewById(R.id.item_3_ll);

        detail_characteristic_ll = mRootView.findViewById(R.id.detail_characteristic);
        // The three sections start hidden. fillWidgetData reveals the characteristic section only
        // when the product has characteristic HTML, and requestOrderKnowData reveals the other two
        // only when order notes arrive.
        detail_characteristic_ll.setVisibility(View.GONE);

        order_to_know_top_ll = mRootView.findViewById(R.id.order_to_know_top_ll);
        order_to_know_top_ll.setVisibility(View.GONE);

        detail_how_to_use_ll = mRootView.findViewById(R.id.detail_how_to_use_ll);
        detail_how_to_use_ll.setVisibility(View.GONE);


        // Returning true consumes every touch before the WebView handles it, so the feature
        // content does not react to taps or drags.
        detail_characteristic_webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        detail_coupon_rl = mRootView.findViewById(R.id.detail_coupon_rl);
        TextView detail_coupon_right_arrow = mRootView.findViewById(R.id.detail_coupon_right_arrow);
        setIconfont(detail_coupon_right_arrow);

        view_below_coupon = mRootView.findViewById(R.id.view_below_coupon);

        // Without an attached activity, detailActivity stays null and neither the delayed end
        // image nor the scroll listener is set up.
        if (getActivity() != null) {

            if (getActivity() instanceof DetailPageActivity) {
                detailActivity = (DetailPageActivity) getActivity();
            }

            // The Handler binds to the main looper because onCreateView runs on the main thread;
            // the end image becomes visible 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ImageView detail_end_img = mRootView.findViewById(R.id.detail_end_img);
                    detail_end_img.setVisibility(View.VISIBLE);

                }
            }, 1000);


            // ★对scrollview设置监听，以对详情页Activity中的锚点按钮进行控制★
            scrollView.setMyScollChangedListener(new DetailScrollView.OnMyScollChangedListener() {
                @Override
                public void myScrollChanged(int dy) {

                    // The anchor check runs only when the host is a DetailPageActivity, since
                    // controlAnchorBtnShow reads that activity's buttons.
                    if (detailActivity != null) {
                        controlAnchorBtnShow();
                    }

                }
            });

        }


    }

    // 控制详情页Activity中锚点按钮的显隐
    public void controlAnchorBtnShow() {

        // getHitRect fills the rect, and getLocalVisibleRect then overwrites it with item_3_ll's
        // visible part. Only the boolean result is used: it is true when any part of item_3_ll is
        // on screen.
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        // While the order button is GONE (for example for an inactive product on the current
        // page), the anchor button keeps whatever visibility it had. The inner checks change
        // visibility only when it actually differs, which avoids repeated layout work on every
        // scroll step.
        if (detailActivity.order_tv.getVisibility() != View.GONE) {

            if (item_3_ll.getLocalVisibleRect(scrollBounds)) {
                if (detailActivity.anchor_btn.getVisibility() == View.GONE) {
                    detailActivity.anchor_btn.setVisibility(View.VISIBLE);
                }
            } else {
                if (detailActivity.anchor_btn.getVisibility() == View.VISIBLE) {
                    detailActivity.anchor_btn.setVisibility(View.GONE);
                }
            }

        }

    }

    private void getProductDetailData() {

        Bundle bundle = getArguments();
        // -3 is a sentinel for a missing index, distinct from valid positions and from the -2 "no
        // current item" value; with -3 no request is sent.
        int index = -3;
        if (bundle != null)
            index = bundle.getInt("index", -3);

        if (index != -3) {

            // 获取点击的具体产品id
            try {
                // Any failure here (index out of range, null entry, entry not a Long) is only
                // printed, and productId keeps its previous value.
                productId = (long) StaticData.getProductIdsList().get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 取消之前的产品数据请求
            if (productDetailSender != null) {
                // Cancelling the earlier sender before creating a new one keeps a late response
                // from an older request from overwriting this page.
                productDetailSender.cancelSender();
                productDetailSender = null;
            }

            // A search key of "-1" selects the constructor that takes no search type, sort or tag
            // filters and passes the fixed values 0, -1 and "-1". Any other key forwards the
            // current search state held in StaticData.
            if ("-1".equals(StaticData.getSearchKey())) {

                productDetailSender = new ProductDetailSender(mContext, mLatitude, mLongitude, productId, StaticData.getCityIdFromLocate(), 0, -1, "-1");

            } else {
                productDetailSender = new ProductDetailSender(mContext, StaticData.getSearchType(), StaticData.getSearchKey(), StaticData.getSortType(), StaticData.getTagIds(), mLatitude, mLongitude, productId, StaticData.getCityIdFromLocate(), 0);
            }

            productDetailSender.send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean b, final Object o) {

                    if (b) {

                        // runOnUiThread runs the block at once if the callback is already on the
                        // main thread, and otherwise posts it there; all view updates below need
                        // the main thread.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    String product_data = (String) o;
                                    JSONObject single_json = JSON.parseObject(product_data);
                                    if (single_json != null) {
                                        // The response must be a JSON object with a "product"
                                        // object. If either is missing, product keeps its earlier
                                        // value, and that earlier product is rendered and cached
                                        // again.
                                        JSONObject product_json = single_json.getJSONObject("product");
                                        if (product_json != null) {
                                            product = JSON.parseObject(product_json.toString(), ProductInfo.class);
                                        }
                                    }

                                    if(product!=null){

                                        // 按页码缓存产品数据
                                        StaticData.getStoreProductData().put(indexFromArgs, product);

                                        // 填充产品数据
                                        fillWidgetData();

                                        // Only the page that is current when its data arrives
                                        // publishes its product to StaticData and asks the
                                        // listener to preload packages; neighbouring pages just
                                        // render.
                                        if(indexFromArgs==StaticData.getCurrentItem()){
                                            // 动态存放当前productInfo数据
                                            StaticData.setCurrentProductInfo(product);
                                            // 数据获取到后预加载套餐
                                            if (detailPreLoadSuitListener != null) {
                                                detailPreLoadSuitListener.preLoad(product.salesChannel, ProductDetailFragment.this);
                                            }

                                            // 对第一个产品的锚点按钮显隐进行控制
                                            if (!firstProductHasJudgedAnchor) {
                                                // The flag is set before posting, so later loads of
                                                // this fragment never post the check again. The 1000
                                                // ms delay lets the newly filled views go through
                                                // layout before their visibility is measured.
                                                firstProductHasJudgedAnchor = true;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        controlAnchorBtnShow();
                                                    }
                                                }, 1000);

                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    // Any exception while parsing or rendering is caught here, so
                                    // the page can be left partly filled.
                                    e.printStackTrace();
                                    DdtLogUtil.e("getProductDetailData()中解析数据失败");
                                }


                            }
                        });


                    } else {
                        DdtLogUtil.e("getProductDetailData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                    }


                }
            });

        }

    }

    protected void lazyLoad() {


    }

    //  填充数据
    private void fillWidgetData() {


        RelativeLayout detail_score_and_remark_rl = mRootView.findViewById(R.id.detail_score_and_remark_rl);

        String imgUrl = product.getImgUrl();
        String headerTv = product.getProductName();
        // 大红价格
        double price = product.getMinPrice();
        product.getTimingDesc();
        // Score and comment count are turned into text here and parsed back further down. Text
        // that does not parse leaves the star score or the comment count at 0.
        String scoreString = String.valueOf(product.getScore());
        String remarkNum = String.valueOf(product.getComment());

        // 用于显示产品编号
        TextView textView = mRootView.findViewById(R.id.product_num);
        textView.setText("产品编号："+product.getProductId());

        if (!TextUtils.isEmpty(imgUrl)) {
            AndroidUtil.showUrlImageCommon(header_img, imgUrl, true);
            header_img.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(headerTv)) {
            detail_header_tv.setText(headerTv);
            detail_header_tv.setVisibility(View.VISIBLE);
        }

        // The cast truncates toward zero, for example 128.9 becomes 128. A price of -2 is handled
        // below as not for sale.
        int priceInt = (int) price;

        // 价格区域外层
        RelativeLayout price_rl = mRootView.findViewById(R.id.price_rl);

        // 对产品摘牌的处理
        boolean isActive = product.isActive();

        // Both order-note views are hidden first, so they reappear only after an order-note
        // response that has items.
        order_to_know_top_ll.setVisibility(View.GONE);
        order_know_content_ll.setVisibility(View.GONE);

        // For -2 or an inactive product, the order button is hidden (only when this is the current
        // page), along with the price area and the divider under the feature WebView. An active
        // product whose truncated price is 0, -1 or below -2 matches neither branch, so the price
        // area keeps its previous visibility and no order notes are requested.
        if (priceInt == -2 || !isActive) {
            // 产品停售或者询价删除
            if (detailActivity != null) {
                if (indexFromArgs == StaticData.getCurrentItem()) {
                    if (detailActivity.order_tv != null) {
                        detailActivity.order_tv.setVisibility(View.GONE);
                    }
                }
            }

            price_rl.setVisibility(View.GONE);


            mRootView.findViewById(R.id.view_below_webview).setVisibility(View.GONE);

        } else {


            // 有价格时显示价格并请求预定须知
            if (priceInt > 0) {


                if (detailActivity != null) {
                    if (indexFromArgs == StaticData.getCurrentItem()) {
                        if (detailActivity.order_tv != null) {
                            detailActivity.order_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                price_rl.setVisibility(View.VISIBLE);

                // For example a min price of 99.5 truncates to 99 and shows as "¥99起".
                detail_price.setText("¥" + priceInt + "起");

                requestOrderKnowData();
            }
        }


        // 标签填充——同时针对不同长度的英文字母填充进来
        int tagSize = product.getTags().size();
        if (tagSize > 0) {

            // Each tag's width is estimated as its character count times mTagOneFontWidth plus
            // 10.01 dp of padding, and is charged against a 303 dp budget. For example, at 3×
            // density a 4-character tag costs about 4 × 30 + 30 = 150 px of the roughly 909 px
            // budget. The loop stops at the first tag that does not strictly fit, even if later
            // tags are shorter.
            int remainWidth = AndroidUtil.dp2px(mContext, 303);  // 标签区域总宽度
            product_detail_tags_ll.removeAllViews();
            mRootView.findViewById(R.id.detail_tags).setVisibility(View.VISIBLE);
            for (int i = 0; i < tagSize; i++) {
                String tagTv = product.getTags().get(i).getTagName();
                if (!TextUtils.isEmpty(tagTv)) {
                    int currentItemWidth = (tagTv.length() * mTagOneFontWidth) + AndroidUtil.dp2px(mContext, 10.01f);

                    if (remainWidth > currentItemWidth) {
                        FrameLayout tag_item = (FrameLayout) mInflater.inflate(R.layout.album_tag_item_layout, null);
                        TextView album_tag_tv = tag_item.findViewById(R.id.album_tag_tv);
                        if (!TextUtils.isEmpty(tagTv)) {
                            album_tag_tv.setText(tagTv);
                            product_detail_tags_ll.addView(tag_item);
                        }

                        remainWidth = remainWidth - currentItemWidth;

                    } else {
                        break;
                    }

                }
            }

        }


        // 以下针对可用优惠券

        // 先停止对可用优惠券接口的访问
        if (detailCouponSender != null) {
            // Cancels any coupon request still running, so a response for an earlier product
            // cannot show its coupons on this one.
            detailCouponSender.cancelSender();
        }


        // 可用优惠券<可用优惠券>优惠券
        detail_coupon_rl.setVisibility(View.GONE);
        view_below_coupon.setVisibility(View.GONE);


        // 每次拉取数据前清空一次优惠券集合
        if (detailPromotionInfos != null) {
            detailPromotionInfos.clear();
        }

        detailCouponSender = new DetailCouponSender(mContext, mLatitude, mLongitude, productId);
        detailCouponSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean b, Object o) {

                if (b) {

                    // The unchecked cast takes the sender's result as a list of
                    // DetailPromotionInfo. On a failed request only a log line is written, and the
                    // row stays hidden.
                    detailPromotionInfos = (ArrayList<DetailPromotionInfo>) o;
                    if (detailPromotionInfos != null) {
                        if (detailPromotionInfos.size() > 0) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // 可用优惠券
                                        detail_coupon_rl.setVisibility(View.VISIBLE);
                                        view_below_coupon.setVisibility(View.VISIBLE);


                                        TextView detail_coupon_title_tv = mRootView.findViewById(R.id.detail_coupon_title_tv);
                                        // The row title shows the first promotion's display name;
                                        // the popup lists every promotion.
                                        String title = detailPromotionInfos.get(0).getDisplayName();
                                        if (!TextUtils.isEmpty(title)) {
                                            detail_coupon_title_tv.setText(title);
                                        }

                                        detail_coupon_rl.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                couponPopupWindow();
                                            }
                                        });

                                    }
                                });
                            }
                        }

                    }
                } else {
                    DdtLogUtil.e("detailCouponSender的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }


            }
        });

        // 热门等级(星级)
        double score = 0;

        try {
            score = Double.parseDouble(scoreString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (score > 0 && detail_score_ll != null) {

            detail_score_ll.removeAllViews();
            detail_score_ll.setVisibility(View.VISIBLE);
            detail_score_and_remark_rl.setVisibility(View.VISIBLE);

            mRootView.findViewById(R.id.view_below_remark).setVisibility(View.VISIBLE);

            // Whole stars come from the integer part of the score, plus one half star for any
            // fraction, and the rest of five are empty. For example, 3.5 gives 3 full, 1 half and
            // 1 empty; 4.0 gives 4 full and 1 empty; 0.3 gives 1 half and 4 empty. Any score of 5
            // or more is capped at five full stars.
            int fullStarNum = (int) score;

            int halfStarNum = 0;

            if (score - fullStarNum > 0) {
                halfStarNum = 1;
            }

            double remainStarNum = 5 - fullStarNum - halfStarNum;


            if (fullStarNum >= 5) {
                fullStarNum = 5;
                remainStarNum = 0;
                halfStarNum = 0;
            }

            // ★先加载实心的星形
            for (int i = 0; i < fullStarNum; i++) {

                FrameLayout full_star = (FrameLayout) mInflater.inflate(R.layout.album_full_star, null);
                TextView album_full_star = full_star.findViewById(R.id.album_full_star);
                // setTextSize with no unit uses sp, so every star glyph is 14.4 sp.
                album_full_star.setTextSize(14.4f);
                album_full_star.setTypeface(typeface);
                album_full_star.setTextColor(starBlueColor);
                detail_score_ll.addView(full_star);
            }

            // ★半实心的星形
            for (int i = 0; i < halfStarNum; i++) {
                // A half star stacks two glyphs: the lower one in starGrayColor and the upper one
                // in starBlueColor.
                FrameLayout half_star = (FrameLayout) mInflater.inflate(R.layout.album_half_star, null);
                TextView album_half_star_down = half_star.findViewById(R.id.album_half_star_down);
                TextView album_half_star_up = half_star.findViewById(R.id.album_half_star_up);
                album_half_star_down.setTextSize(14.4f);
                album_half_star_up.setTextSize(14.4f);
                album_half_star_down.setTypeface(typeface);
                album_half_star_up.setTypeface(typeface);

                album_half_star_down.setTextColor(starGrayColor);
                album_half_star_up.setTextColor(starBlueColor);

                detail_score_ll.addView(half_star);
            }

            // ★最后剩余的灰心的星形
            for (int i = 0; i < remainStarNum; i++) {
                FrameLayout empty_star = (FrameLayout) mInflater.inflate(R.layout.album_full_star, null);
                TextView album_full_star = empty_star.findViewById(R.id.album_full_star);
                album_full_star.setTextSize(14.4f);
                album_full_star.setTypeface(typeface);

                album_full_star.setTextColor(starGrayColor);
                detail_score_ll.addView(empty_star);
            }

            // 加上分数
            FrameLayout star_and_score = (FrameLayout) mInflater.inflate(R.layout.album_star_score_tv_layout, null);
            TextView album_star_score_tv = star_and_score.findViewById(R.id.album_star_score_tv);

            // The score is printed as a double, so 4 shows as "4.0分". With 120 comments the text
            // becomes "4.0分/120点评"; a count of 0, or one that does not parse, leaves out the
            // suffix.
            String scoreAndRemarkTv = score + "分";
            int remarkNumInt = 0;

            if (!TextUtils.isEmpty(remarkNum)) {
                try {
                    remarkNumInt = Integer.parseInt(remarkNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (remarkNumInt > 0) {
                scoreAndRemarkTv = scoreAndRemarkTv + "/" + remarkNumInt + "点评";
            }

            album_star_score_tv.setText(scoreAndRemarkTv);
            detail_score_ll.addView(star_and_score);


        }

        // 位置信息
        String location_text = "";
        // With both distance and address the text reads "distance | address"; with only one of
        // them it shows that one. With neither, the text is empty and the position row keeps its
        // layout default visibility.
        String distanceString = product.getDistanceDesc();
        if (!TextUtils.isEmpty(distanceString)) {

            location_text = location_text + distanceString;

            mRootView.findViewById(R.id.detail_position_rl).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.view_below_posi).setVisibility(View.VISIBLE);

            // 加上竖线分隔的地址
            String locationString = product.getPoiAddress();
            if (!TextUtils.isEmpty(locationString)) {
                location_text = location_text + " | " + locationString;
            }
        } else {
            // 无距离只有地址
            String locationString = product.getPoiAddress();
            if (!TextUtils.isEmpty(locationString)) {
                location_text = location_text + locationString;

                mRootView.findViewById(R.id.detail_position_rl).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.view_below_posi).setVisibility(View.VISIBLE);
            }
        }


        detail_position_tv.setText(location_text);

        // 加载产品特色webview
        String sale_content = product.getCharacteristic();

        if (!TextUtils.isEmpty(sale_content)) {

            // The inline style block limits content to the WebView width, sets the font size and
            // line height, and makes images full width with automatic height. The product HTML is
            // wrapped in the ddt_detail_text div so these rules apply to it.
            String styleStr = "<style>" + ".ddt_detail_text *{max-width:100%!important;font-size:13px!important;line-height:20px!important;float:none!important;margin:0!important;padding:0!important; position tatic!important;text-indent:0!important;}" + ".ddt_detail_text p{margin:5px 0!important;}" + ".ddt_detail_feature img{width:100%!important;height:auto;display:block;margin:10px 0!important;}" + ".ddt_attention_detail div.ddt_attention_detail div{font-size:13px;line-height:20px;}" + "</style>";

            sale_content = styleStr + "<div class=\"ddt_detail_text\"><div>"
                    + sale_content
                    + "</div></div>";

            detail_characteristic_ll.setVisibility(View.VISIBLE);

            WebSettings webSettings = detail_characteristic_webview.getSettings();

            //自适应屏幕
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //设置支持javascript脚本
            webSettings.setJavaScriptEnabled(true);

            // MyWebViewClient keeps any link navigation inside this WebView instead of handing it
            // to another app.
            detail_characteristic_webview.setWebViewClient(new MyWebViewClient());
            // about:blank is the base URL, so relative links in the characteristic HTML resolve
            // against it.
            detail_characteristic_webview.loadDataWithBaseURL("about:blank", sale_content, "text/html", "utf-8", null);

            detail_characteristic_webview.setVisibility(View.VISIBLE);


        }

        // 目的地城市和国家，用于国内外判断
        long desCityId = product.destinationCityId;
        // poiLocation becomes "1" only when the country id is 1 and the city is none of the three
        // listed ids. For example, country 1 with city 2 gives "1", country 1 with city 58 gives
        // "2", and any other country gives "2".
        int countryId = product.destinationCountryId;
        // 国内外判断："1"为国内，"2"为国外
        String poiLocation = "2";
        // countryId为1且不是以下几个城市时为国内
        if (countryId == 1) {
            if (desCityId != 58L && desCityId != 59L && desCityId != 617L) {
                poiLocation = "1";
            }
        }


        // 跳转地图页
        final String finalPoiLocation = poiLocation;

        // The listener reads the product field when it is clicked, so it uses whichever product
        // was loaded last. It passes three coordinate pairs, the POI id truncated to int, the
        // product id and the location flag to the map screen.
        detail_position_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null) {

                    int poiId = (int) product.getPoiId();

                    Intent intent = new Intent(mContext, DetailNavigationMapActivity.class);
                    intent.putExtra("baiDuLat", product.getBDLat());
                    intent.putExtra("baiDuLon", product.getBDLon());
                    intent.putExtra("gaoDeLat", product.getGDLat());
                    intent.putExtra("gaoDeLon", product.getGDLon());
                    intent.putExtra("googleLat", product.getGGLat());
                    intent.putExtra("googleLon", product.getGGLon());
                    intent.putExtra("poiId", poiId);
                    intent.putExtra("productId", product.getProductId());
                    intent.putExtra("poiLocationInOrOut", finalPoiLocation);
                    getActivity().startActivity(intent);

                }
            }
        });


        // The flag is appended only when missing, using "&" if the URL already has a query. For
        // example "/c?id=5" becomes "/c?id=5&from_native_page=1" and "/c" becomes
        // "/c?from_native_page=1"; an empty comment URL makes the click do nothing.
        detail_score_and_remark_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = product.getCommentUrl();
                if (!TextUtils.isEmpty(url)) {
                    // 标记从原生页面进入
                    if (!url.contains("from_native_page=1")) {
                        if (url.contains("?")) {
                            url = url + "&from_native_page=1";
                        } else {
                            url = url + "?from_native_page=1";
                        }
                    }
                    AndroidUtil.openUrl(mContext, url);
                }
            }
        });


        // 当前页产品首次曝光时埋点
        if (indexFromArgs == StaticData.getCurrentItem() && !product.isHasExposured()) {
            product.setHasExposured(true);
            Map<String, Object> map = new HashMap<>();
            map.put("pkgid", product.getProductId());
            map.put("slcityid", 2);
            map.put("salable", product.isActive() ? 1 : 0);
            map.put("bookable", "当前可订今日".equals(product.getTimingDesc()) ? 1 : 0);
            CtripActionLogUtil.logTrace("o_lcg_dtl_loading_app", map);
            DdtLogUtil.e("刚进入产品详情的埋点:" + map.toString());
        }


        // salesChannel为1时请求未选择日期的价格日历，为2时隐藏可订日期提示
        if (product.salesChannel == 1) {

            notSelectGetCalendarData();

        } else if (product.salesChannel == 2) {
            detail_order_today_tip_tv.setVisibility(View.GONE);
        }


        // 设置产品特色标签
        LinearLayout feature_tags_ll = mRootView.findViewById(R.id.feature_tags_ll);
        View view_below_feature_tags = mRootView.findViewById(R.id.view_below_feature_tags);

        // The core-tag row is hidden and cleared before being rebuilt, so it shows only when
        // coreTags, which must not be null, has at least one entry.
        feature_tags_ll.setVisibility(View.GONE);
        view_below_feature_tags.setVisibility(View.GONE);

        feature_tags_ll.removeAllViews();
        ArrayList<TagDto> featureTags = product.coreTags;

        int featureTagSize = featureTags.size();
        if (featureTagSize > 0) {

            for (int i = 0; i < featureTagSize; i++) {
                // Each core tag gets its own inflated item; its icon and name are filled only when
                // they are non-empty.
                View item_view = mInflater.inflate(R.layout.feature_tags_item_layout, null);

                ImageView feature_item_img = item_view.findViewById(R.id.feature_item_img);
                TextView feature_item_tv = item_view.findViewById(R.id.feature_item_tv);

                TagDto featureTag = featureTags.get(i);

                String name = featureTag.tagName;
                String iconUrl = featureTag.iconUrl;

                if (!TextUtils.isEmpty(iconUrl)) {
                    AndroidUtil.showUrlImageCommon(feature_item_img, iconUrl, false);
                }

                if (!TextUtils.isEmpty(name)) {
                    feature_item_tv.setText(name);
                }

                feature_tags_ll.addView(item_view);
            }

            feature_tags_ll.setVisibility(View.VISIBLE);
            view_below_feature_tags.setVisibility(View.VISIBLE);

        }


    }


    // 点击优惠券的popupWindow------------------
    private void couponPopupWindow() {

        final View viewTmp = new View(mContext);  // 作为popupWindow的参照view

        // The popup is built after DdtConst.POPUP_WINDOW_POST_DELAYED_TIME, and only when no popup
        // is showing, so repeated taps do not stack several popups.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                if (couponPopupWindow == null || !couponPopupWindow.isShowing()) {

                    View out_view = mInflater.inflate(R.layout.detail_coupon_popup_layout, null);

                    TextView cancel_round_icon_tv = out_view.findViewById(R.id.cancel_round_icon_tv);
                    setIconfont(cancel_round_icon_tv);
                    cancel_round_icon_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (couponPopupWindow != null) {
                                couponPopupWindow.dismiss();
                            }

                        }
                    });

                    LinearLayout popup_ll = out_view.findViewById(R.id.popup_ll);
                    popup_ll.removeAllViews();
                    // The list is read when the popup opens, so it holds the result of the latest
                    // coupon response.
                    int size = detailPromotionInfos.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {

                            DetailPromotionInfo detailPromotionInfo = detailPromotionInfos.get(i);

                            View inner_view = mInflater.inflate(R.layout.detail_coupon_popup_item, null);
                            TextView item_title_tv = inner_view.findViewById(R.id.item_title_tv), item_time_tv = inner_view.findViewById(R.id.item_time_tv), item_description_tv = inner_view.findViewById(R.id.item_description_tv);

                            // 防止重复显示
                            item_title_tv.setVisibility(View.GONE);
                            item_time_tv.setVisibility(View.GONE);
                            item_description_tv.setVisibility(View.GONE);

                            String name = detailPromotionInfo.getDisplayName();
                            String desc = detailPromotionInfo.getDescription();
                            String startTime = detailPromotionInfo.getStartTime();
                            String endTime = detailPromotionInfo.getEndTime();

                            if (!TextUtils.isEmpty(name)) {
                                item_title_tv.setText(name);
                                item_title_tv.setVisibility(View.VISIBLE);
                            } else {
                                item_title_tv.setVisibility(View.GONE);
                            }

                            // Each time string is converted in two steps, first to a plain
                            // timestamp and then to format 18. If either end comes out empty, the
                            // validity line is hidden.
                            startTime = MyDateUtil.time0800toPureStampStr(startTime);
                            startTime = MyDateUtil.getFormatDateStrByTime(startTime, 18);

                            endTime = MyDateUtil.time0800toPureStampStr(endTime);
                            endTime = MyDateUtil.getFormatDateStrByTime(endTime, 18);

                            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                                String timeText = "有效期：" + startTime + "-" + endTime;
                                item_time_tv.setText(timeText);
                                item_time_tv.setVisibility(View.VISIBLE);
                            } else {
                                item_time_tv.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(desc)) {
                                item_description_tv.setText(desc);
                                item_description_tv.setVisibility(View.VISIBLE);
                            } else {
                                item_description_tv.setVisibility(View.GONE);
                            }

                            popup_ll.addView(inner_view);

                        }
                    }

                    // 整体弹窗
                    try {
                        // A full-screen PopupWindow is shown centred; any exception from creating
                        // or showing it is only printed.
                        couponPopupWindow = new PopupWindow(out_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        couponPopupWindow.showAtLocation(viewTmp, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }
        }, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);


    }


    private void notSelectGetCalendarData() {

        // Cancels the earlier calendar request so that only the latest range is parsed.
        if (notSelectCalendarSender != null) {
            notSelectCalendarSender.cancelSender();
        }

        long currentTime = System.currentTimeMillis();

        // 这里一个是开始的时间戳
        String start = "/Date(" + currentTime + "+0800)/";
        // The range runs from now to now plus (calendarAddDays − 1) days in milliseconds; 24L
        // makes the multiplication long. For example, 30 days puts the end 29 × 86,400,000 =
        // 2,505,600,000 ms later. Both ends are written in the "/Date(ms+0800)/" form.
        long maxTime = currentTime + (product.getCalendarAddDays() - 1) * 24L * 60L * 60L * 1000L;
        // 一个是结束时间的时间戳
        String end = "/Date(" + maxTime + "+0800)/";

        notSelectCalendarSender = new ProductXResourceNotSelectCalendarSender(mContext, productId, start, end);
        notSelectCalendarSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean b, Object o) {

                if (b) {

                    // Parsing runs on the callback's thread and only while the fragment is
                    // attached; the one view update it triggers is posted to the main thread.
                    if (getActivity() != null) {
                        String data = (String) o;
                        // 解析数据的方法
                        parseNotSelectCalendarData(data);

                    }

                } else {
                    DdtLogUtil.e("未选择日历()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }


            }
        });


    }

    // 解析未选择日期接口返回的数据
    private void parseNotSelectCalendarData(String data) {

        try {
            // The list is cleared first, so if parsing fails (for example when
            // "minPriceDetailList" is missing) it stays empty and no tip is computed.
            notSelectCalendarInfos.clear();
            JSONObject data_object = JSON.parseObject(data);
            JSONArray array = data_object.getJSONArray("minPriceDetailList");
            notSelectCalendarInfos = (ArrayList<NotSelectCalendarInfo>) JSON.parseArray(array.toString(), NotSelectCalendarInfo.class);

            if (notSelectCalendarInfos.size() > 0) {

                DdtLogUtil.e("parseNotSelectCalendarData中()的CallbackFunction()中，成功返回数据个数>0");

                // 根据是否可订今日为入口，要不就可订明日，要不就可订X月X号。
                getTimeAndPriceCollectNotSelectTags();

            }

        } catch (Exception e) {
            e.printStackTrace();
            DdtLogUtil.e("parseNotSelectCalendarData中()的CallbackFunction()中，解析数据失败");
        }


    }

    // 收集日期和价格，并判断最早可订日期
    private void getTimeAndPriceCollectNotSelectTags() {

        int size = notSelectCalendarInfos.size();
        if (size > 0) {

            // 取最新的数据之前，清空历史对应的价格集合
            if (StaticData.getTimeAndPriceMapNotSelect() != null) {
                // The date-to-price map is static in StaticData and shared by every page, so each
                // calendar response replaces the entries from any earlier one.
                StaticData.getTimeAndPriceMapNotSelect().clear();
            }

            for (int i = 0; i < size; i++) {
                NotSelectCalendarInfo notSelectCalendarInfo = notSelectCalendarInfos.get(i);
                String time = notSelectCalendarInfo.getDate();
                // The min price is truncated to int, so 0.5 counts as 0 and is stored as an empty,
                // unbookable entry.
                int minPrice = (int) notSelectCalendarInfo.getMinPrice();

                // Each date goes from its server form to a plain timestamp and then to a local
                // timestamp before being formatted as a format 6 key; a date that yields an empty
                // key is skipped.
                time = MyDateUtil.time0800toPureStampStr(time);
                time = MyDateUtil.getLocalTimeStamp(time);

                // 时间戳转换成日期字符串
                String newTimeStr = MyDateUtil.getFormatDateStrByTime(time, 6);
                if (!TextUtils.isEmpty(newTimeStr)) {
                    if (minPrice > 0) {
                        // Dates with no price are kept with an empty value, so they are present in
                        // the map but never picked as bookable below.
                        StaticData.getTimeAndPriceMapNotSelect().put(newTimeStr, minPrice + "");
                    } else {
                        // 无价格也存在
                        StaticData.getTimeAndPriceMapNotSelect().put(newTimeStr, "");
                    }
                }


            }

            if (StaticData.getTimeAndPriceMapNotSelect().size() > 0) {

                // 当前可订今日的处理

                Calendar cal = MyDateUtil.MyCalendarInstance();
                // 当前日期
                String todayTime = MyDateUtil.getFormatDateStrByTime(cal, 6);

                // 明日日期
                Calendar tomorrowCalendar = (Calendar) cal.clone();
                tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
                String tomorrowTime = MyDateUtil.getFormatDateStrByTime(tomorrowCalendar, 6);

                String firstCanOrderDay = "";
                // The first entry with a price and a key not earlier than today's is taken. This
                // gives the earliest bookable date only when the map iterates in ascending key
                // order and format 6 strings sort in date order.
                Iterator<Map.Entry<String, String>> it = StaticData.getTimeAndPriceMapNotSelect().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (!TextUtils.isEmpty(value)) {
                        if (key.compareTo(todayTime) >= 0) {
                            firstCanOrderDay = key;
                            break;
                        }
                    }

                }

                String text = "";
                // The tip reads today, tomorrow, or the date converted from format 6 to format 15.
                // When no bookable day is found, firstCanOrderDay stays empty, parsing it throws,
                // and the tip is left unchanged.
                if (todayTime.equals(firstCanOrderDay)) {
                    text = "当前可订今日";
                } else if (tomorrowTime.equals(firstCanOrderDay)) {
                    text = "当前可订明日";
                } else {
                    String targetTimeTmp = "";
                    // 缓存中的日期格式
                    SimpleDateFormat format = MyDateUtil.MySimpleDateFormat(6);
                    // 显示用的日期格式
                    SimpleDateFormat targetFormat = MyDateUtil.MySimpleDateFormat(15);
                    try {
                        Date seletedDate = format.parse(firstCanOrderDay);
                        targetTimeTmp = targetFormat.format(seletedDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(targetTimeTmp)) {
                        text = "当前可订" + targetTimeTmp;
                    }
                }

                if (!TextUtils.isEmpty(text)) {

                    final String finalText = text;
                    // This code runs on the request's callback thread, so the tip view is updated
                    // through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detail_order_today_tip_tv.setVisibility(View.VISIBLE);
                            detail_order_today_tip_tv.setText(finalText);

                        }
                    });


                }


            }
        }


    }

    // 请求预定须知数据
    private void requestOrderKnowData() {

        if (detailOrderKnowSender != null) {
            // Cancels any earlier order-note request so that only the latest response fills the
            // section.
            detailOrderKnowSender.cancelSender();
        }


        detailOrderKnowSender = new DetailOrderKnowSender(mContext, mLatitude, mLongitude, product.getProductId());
        detailOrderKnowSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean b, final Object o) {

                if (b) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 放进集合里面
                                orderKnowInfos = (ArrayList<DetailOrderKnowInfo>) o;
                                if (orderKnowInfos != null) {
                                    int size = orderKnowInfos.size();
                                    if (size > 0) {

                                        mRootView.findViewById(R.id.view_below_webview).setVisibility(View.VISIBLE);
                                        order_to_know_top_ll.setVisibility(View.VISIBLE);
                                        order_know_content_ll.setVisibility(View.VISIBLE);

                                        // Old rows are removed before rebuilding, so a repeated
                                        // response does not duplicate the notes.
                                        order_know_content_ll.removeAllViews();
                                        for (int i = 0; i < size; i++) {

                                            View v = mInflater.inflate(R.layout.detail_order_know_item, null);
                                            TextView order_native_tv = v.findViewById(R.id.order_native_tv);
                                            WebView web_view = v.findViewById(R.id.web_view);
                                            // Each row's WebView consumes every touch, like the
                                            // feature WebView, so its content does not react to
                                            // taps or drags.
                                            web_view.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    return true;
                                                }
                                            });

                                            DetailOrderKnowInfo detailOrderKnowInfo = orderKnowInfos.get(i);
                                            if (detailOrderKnowInfo != null) {

                                                // 根据标题将“如何使用”单独放到如何使用区域
                                                if ("如何使用".equals(detailOrderKnowInfo.getTitle())) {

                                                    detail_how_to_use_ll.setVisibility(View.VISIBLE);

                                                    mRootView.findViewById(R.id.view_below_order_to_know).setVisibility(View.VISIBLE);

                                                    MyWebView detail_how_to_use_webview = mRootView.findViewById(R.id.detail_how_to_use_webview);

                                                    detail_how_to_use_webview.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v, MotionEvent event) {
                                                            return true;
                                                        }
                                                    });
                                                    if (!TextUtils.isEmpty(detailOrderKnowInfo.getDesc())) {

                                                        detail_how_to_use_webview.setVisibility(View.VISIBLE);

                                                        detail_how_to_use_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                                        detail_how_to_use_webview.getSettings().setLoadWithOverviewMode(true);

                                                        String styleStr = "<style>"
                                                                + ".detail_instruction, .detail_instruction ul, .detail_instruction ul li{list-style:none;font-size:13px;line-height:20px;font-family:\"PingFangSC-Light\",Arial,\"Lucida Grande\",Verdana,\"Microsoft YaHei\",hei;margin:0;padding:0;}"
                                                                + "</style>";

                                                        // The description HTML is wrapped in the
                                                        // detail_instruction div so the inline style above
                                                        // sets its list style, font size, line height and
                                                        // spacing.
                                                        String rich_text = styleStr + "<div class=\"detail_instruction\">"
                                                                + detailOrderKnowInfo.getDesc()
                                                                + "</div>";

                                                        detail_how_to_use_webview.loadDataWithBaseURL("about:blank", rich_text, "text/html", "utf-8", null);

                                                    }


                                                    continue;

                                                }

                                                // An empty title leaves the row's title text at its
                                                // layout default, while the description is still
                                                // loaded into the row's WebView.
                                                if (!TextUtils.isEmpty(detailOrderKnowInfo.getTitle())) {
                                                    order_native_tv.setText(detailOrderKnowInfo.getTitle());
                                                }


                                                if (!TextUtils.isEmpty(detailOrderKnowInfo.getDesc())) {


                                                    web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                                    web_view.getSettings().setLoadWithOverviewMode(true);

                                                    String styleStr = "<style>"
                                                            + ".detail_instruction, .detail_instruction ul, .detail_instruction ul li{list-style:none;font-size:13px;line-height:20px;font-family:\"PingFangSC-Light\",Arial,\"Lucida Grande\",Verdana,\"Microsoft YaHei\",hei;margin:0;padding:0;}"
                                                            + "</style>";

                                                    String rich_text = styleStr + "<div class=\"detail_instruction\">"
                                                            + detailOrderKnowInfo.getDesc()
                                                            + "</div>";

                                                    web_view.loadDataWithBaseURL("about:blank", rich_text, "text/html", "utf-8", null);

                                                }


                                            }


                                            // The row is added even when its info is null or its
                                            // description is empty, so the list keeps one row per
                                            // item except the how-to-use item.
                                            order_know_content_ll.addView(v);
                                        }

                                    }
                                }


                            }
                        });
                    }


                } else {
                    DdtLogUtil.e("requestOrderKnowData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }

            }


        });
    }

    // 创建实例
    public static ProductDetailFragment newInstance(int param) {
        // Stores the page position under "index"; onCreate and getProductDetailData both read that
        // key, and the arguments are kept when the fragment is recreated.
        ProductDetailFragment fragment = new ProductDetailFragment();

        Bundle args = new Bundle();
        args.putInt("index", param);
        fragment.setArguments(args);

        return fragment;
    }

    // TextView设置iconfont字体
    private void setIconfont(TextView tv) {
        // Relies on the typeface loaded in onCreateView; a call made before that sets a null
        // typeface.
        tv.setTypeface(typeface);
    }

    /**
     * Passed to the feature WebView, so links there load in place rather than in another app.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // 在当前WebView中打开链接
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true tells the WebView the navigation has
            // been handled, so it does not start its default handling.
            view.loadUrl(url);

            return true;
        }
    }

    /*
        图片适应webview
     */
    private void imgReset() {

        // Injects a script through a javascript: URL that sets every img to 100% width and
        // automatic height. It runs only when JavaScript is enabled, which fillWidgetData does for
        // this WebView.
        detail_characteristic_webview.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "var img = objs[i]; " +
                "      img.style.width = '100%'; " +
                "      img.style.height = 'auto'; " +
                "  }" +
                "})()");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DdtLogUtil.e("第" + (indexFromArgs + 1) + "个onDestroyView");

        // Cancelling the product request here keeps a late response from rendering into a
        // destroyed view; nulling the field also stops a later getProductDetailData from
        // cancelling it again.
        if (productDetailSender != null) {
            productDetailSender.cancelSender();
            productDetailSender = null;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DdtLogUtil.e("第" + (indexFromArgs + 1) + "个onDestroy");

        try {
            // Dismisses any coupon popup still attached to this page; exceptions from dismiss are
            // only printed.
            if (couponPopupWindow != null) {
                couponPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows the logged-in user's orders as a paged list and adds a comment link to each order.
 * onResume, onHiddenChanged and the reload button all go through initExecuteData, which resets to
 * page 1, clears the accumulated list and calls getOrderListData. That method chains two requests:
 * first the order page, whose IDs then feed a request for each order's operations. Only when the
 * second request returns is the page merged into orderListInfos and shown on the UI thread. The
 * scroll listener asks for the next page when the list rests at its bottom edge, gated by
 * requestSuccessFlag and allPageNo. These callbacks share pageNo, allPageNo, listInfos, the two
 * sender references and the failure layout.
 */
package ctrip.link.ctlocal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.SettingsActivity;
import ctrip.link.ctlocal.adapter.OrderListAdapter;
import ctrip.link.ctlocal.info.OrderListInfo;
import ctrip.link.ctlocal.info.OrderListWholeInfo;
import ctrip.link.ctlocal.info.TourOrderManageInfo;
import ctrip.link.ctlocal.info.TourOrderOperationInfo;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.OrderCommentSender;
import ctrip.link.ctlocal.sender.OrderListSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.util.ArrayList;

/**
 * 订单主页面fragment
 */
public class LocalOrderFragment extends DdtBaseFragment {
    private static final String TAG = "hsq";
    private LayoutInflater mInflater;
    private Activity mContext;
    private View mRootView;
    /**
     * Icon font loaded in onCreateView and applied by setIconfont to the header, order and refresh
     * icons.
     */
    private Typeface mTypeface;
    private ListView listView;
    private OrderListAdapter adapter;
    /**
     * Holds the last parsed response; the UI callbacks merge the page only when it is non-null.
     */
    private OrderListWholeInfo orderListWholeInfo;
    /**
     * Advanced by the scroll listener before its range check against allPageNo, and set back to 1
     * only by initExecuteData.
     */
    private int pageNo = 1;//表示获取第1页
    /**
     * Total pages reported by the latest order-list response; it is 0 until the first response
     * arrives.
     */
    private int allPageNo = 0;
    /**
     * Orders of every page loaded since the last reset; this is the list handed to the adapter.
     */
    private ArrayList<OrderListInfo> orderListInfos = new ArrayList<>();
    /**
     * Replaced by each order-list response and read later by the comment callback, which merges
     * links into it and appends it.
     */
    private ArrayList<OrderListInfo> listInfos = new ArrayList<>();//这一次网络请求后，服务器返回的数据
    private LinearLayout no_order_ll;
    /**
     * Both sender references are held so getOrderListData can cancel an earlier request chain
     * before starting another.
     */
    private OrderListSender orderListSender;
    private OrderCommentSender orderCommentSender;
    /**
     * A next-page request clears it, and it is set again only when a page with at least one order
     * has been appended.
     */
    private boolean requestSuccessFlag = false;//为true表示上一页请求成功，可以加载下一页

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set in onAttach, which runs before onCreateView; the font file is read again
        // on every call.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        mInflater = inflater;
        // The view, list, adapter and listeners are built only once; later calls return the same
        // view with them already set up.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.order_fragment_layout, container, false);
            initIndex();
        } else {
            //复用已创建的视图，先从原父布局中移除
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            // A reused view can still sit in its previous container, and adding a view that
            // already has a parent throws, so it is removed first.
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    /**
     * Only builds the views; data is first requested from onResume or onHiddenChanged.
     */
    private void initIndex() {
        initView();
    }


    /**
     * Failure layout toggled by the reload button and by the request callbacks; it stays hidden
     * until a request fails.
     */
    private LinearLayout load_fail_whole_ll;

    /**
     * 初始化视图UI和各按钮的监听
     */
    private void initView() {
        LinearLayout back_btn_ll = (LinearLayout) mRootView.findViewById(R.id.back_btn_ll);
        LinearLayout set_btn_ll = (LinearLayout) mRootView.findViewById(R.id.set_btn_ll);
        TextView back_btn_tv = (TextView) mRootView.findViewById(R.id.back_btn_tv);
        TextView set_btn_tv = (TextView) mRootView.findViewById(R.id.set_btn_tv);
        RelativeLayout layout1 = (RelativeLayout) mRootView.findViewById(R.id.head_top);
        listView = (ListView) mRootView.findViewById(R.id.list_view);
        TextView order_image_tv = (TextView) mRootView.findViewById(R.id.order_image_tv);
        no_order_ll = (LinearLayout) mRootView.findViewById(R.id.no_order_ll);
        no_order_ll.setVisibility(View.GONE);

        setIconfont(back_btn_tv);
        setIconfont(set_btn_tv);
        setIconfont(order_image_tv);

        // The back button is hidden, and its listener does nothing.
        back_btn_ll.setVisibility(View.GONE);
        back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        set_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens only for a logged-in member; otherwise the tap has no effect.
                if (CtripLoginManager.isMemberLogin()) {
                    Intent intent = new Intent(mContext, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });

        //加载失败处理网络的全局ll
        load_fail_whole_ll = (LinearLayout) mRootView.findViewById(R.id.load_fail_whole_ll);
        load_fail_whole_ll.setVisibility(View.GONE);//处理加载失败的布局，默认是不显示
        TextView refesh_tv = (TextView) mRootView.findViewById(R.id.refesh_tv);
        setIconfont(refesh_tv);
        LinearLayout reload_in_ll = (LinearLayout) mRootView.findViewById(R.id.reload_in_ll);
        reload_in_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a network, the list is reloaded from page 1. Without one, the failure
                // layout stays visible and a toast asks the user to retry.
                if (AndroidUtil.isNetworkAvailable(mContext)) {
                    initExecuteData();
                    //请求发出后延迟隐藏加载失败布局
                    Handler handler = new Handler();
                    // The Handler is created in the click callback on the main thread, so the
                    // delayed hide also runs there, 500 ms after the request is sent.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            load_fail_whole_ll.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    load_fail_whole_ll.setVisibility(View.VISIBLE);
                    AndroidUtil.showToast(mContext, "网络不给力，请重试~");
                }
            }
        });

        //为listview添加上拉加载更多,在滚动空闲时才触发
        adapter = new OrderListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        // Only a scroll that comes to rest is checked, so paging is considered once per drag or
        // fling rather than on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        boolean flag = isListViewReachBottomEdge(absListView);
                        if (flag) {
                            // Example: after page 1 with allPageNo 3, resting at the bottom sets
                            // pageNo to 2 and sends a request. The flag stays false until that
                            // page is appended, so further bottom rests do nothing in the
                            // meantime.
                            if (requestSuccessFlag) {
                                pageNo = pageNo + 1;//表示请求下一页
                                // Past the last page the flag is still true, so each bottom rest
                                // raises pageNo again and shows the toast.
                                if (pageNo <= allPageNo) {
                                    requestSuccessFlag = false;//请求完成前不再加载下一页
                                    getOrderListData();
                                } else {
                                    AndroidUtil.showToast(mContext, "没有更多订单了~");
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }
    //------------------------------------begin----------------------------------------------
    /*上拉加载更多的实质代码*/


    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        // Returns true only when the last adapter item is visible and its bottom lines up exactly
        // with the list's height; every other case, including an exception, returns false.
        boolean result = false;
        // An empty list has no child at visiableItem, so the call on that null child throws, and
        // the catch turns it into false.
        try {
            int listViewWholeHeight = listView.getHeight();
            //最后一项在屏幕当前显示的项
            int visiableItem = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
            // Example with a list 1000 px high: a last row ending at 900 means the rows don't fill
            // the list, so false. A last row ending at 1020 is cut off, so the inner check fails.
            // Only the final item ending at exactly 1000 gives true.
            if (listView.getChildAt(visiableItem).getBottom() < listViewWholeHeight) {
                return false;
            } else {
                // If the last visible row is not the final item, control falls through to result,
                // which is false.
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {//最后一项在总体数据里的位置
                    View bottomChildView = listView.getChildAt(visiableItem);
                    int bottomChildViewHeight = bottomChildView.getBottom();
                    if (listViewWholeHeight >= bottomChildViewHeight) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //-------------------------------------end-----------------------------------------

    /**
     * 请求订单列表数据，再用订单id请求订单操作列表，把操作名为Comment的链接设置给对应的订单
     */
    private void getOrderListData() {
        // Both earlier senders are cancelled, because every chain ends by appending the shared
        // listInfos to orderListInfos.
        if (orderListSender != null) {//确保只有1个网络请求
            orderListSender.cancelSender();
            orderListSender = null;
        }
        if (orderCommentSender != null) {
            orderCommentSender.cancelSender();
            orderCommentSender = null;
        }
        // 发送订单列表网络请求
        orderListSender = new OrderListSender(mContext, pageNo);
        // The sender was built with the current pageNo, an int copied at construction, so later
        // changes to pageNo don't alter this request.
        orderListSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, final Object data) {
                // Replies that arrive after the fragment is detached are dropped without touching
                // any view.
                if (LocalOrderFragment.this.getActivity() != null) {
                    if (success) {
                        ArrayList<String> orderIds = new ArrayList<>();//收集订单id用于请求评论操作
                        try {
                            // Any exception in this block is ignored and leaves orderIds as
                            // collected so far; the comment request still goes out.
                            orderListWholeInfo = (OrderListWholeInfo) data;
                            if (orderListWholeInfo != null) {
                                listInfos = orderListWholeInfo.getOrderList();
                                // The total page count is refreshed with every page, so the scroll
                                // listener compares against the latest value.
                                allPageNo = orderListWholeInfo.getTotalPageNum();
                                if (listInfos.size() > 0) {
                                    for (OrderListInfo info : listInfos) {
                                        String orderId = info.getOrderID();
                                        // Orders without an ID are left out of the operations
                                        // request and so can't get a comment link later.
                                        if (!TextUtils.isEmpty(orderId)) {
                                            orderIds.add(orderId);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // The list request has finished, so its reference is released before the
                        // comment request takes its place.
                        if (orderListSender != null) {
                            orderListSender.cancelSender();
                            orderListSender = null;
                        }
                        // 发送评论 联合网络请求
                        orderCommentSender = new OrderCommentSender(mContext, orderIds);
                        // orderIds may be empty, for example when the page holds no orders; the
                        // chain still continues, so that state is shown.
                        orderCommentSender.send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(boolean success, final Object orderData) {
                                Activity activity = LocalOrderFragment.this.getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // Views are updated through runOnUiThread on the activity checked
                                // just above.
                                if (success) {
                                    //--------------------------begin-------------------------
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The reply is cast to a list of per-order operation
                                                // groups; a wrong type throws and is caught below,
                                                // and then the page is not merged or shown.
                                                ArrayList<TourOrderManageInfo> orderList = (ArrayList<TourOrderManageInfo>) orderData;
                                                if (orderList != null && orderList.size() > 0) {
                                                    int orderListSize = orderList.size();
                                                    int listSize = listInfos.size();
                                                    // Each order on this page is matched by ID against
                                                    // the reply, and within a match the first operation
                                                    // named Comment supplies the link. Example: order A
                                                    // with operations Pay and Comment(url u) gets
                                                    // showComment true and commentUrl u. A Comment with
                                                    // an empty URL sets nothing but still ends the
                                                    // search for A.
                                                    for (int i = 0; i < listSize; i++) {
                                                        OrderListInfo orderListInfo = listInfos.get(i);
                                                        String orderId = orderListInfo.getOrderID();
                                                        if (!TextUtils.isEmpty(orderId)) {
                                                            for (int j = 0; j < orderListSize; j++) {
                                                                // loopBreak is set only when Comment is found, so an
                                                                // entry for the same ID without it lets the scan go
                                                                // on to later entries.
                                                                boolean loopBreak = false;
                                                                TourOrderManageInfo orderManageInfo = orderList.get(j);
                                                                if (orderId.equals(orderManageInfo.getOrderID())) {
                                                                    ArrayList<TourOrderOperationInfo> tourOrderOperationList = orderManageInfo.getTourOrderOperationList();
                                                                    if (tourOrderOperationList != null && tourOrderOperationList.size() > 0) {
                                                                        int operationListSize = tourOrderOperationList.size();
                                                                        for (int k = 0; k < operationListSize; k++) {
                                                                            TourOrderOperationInfo tourOrderOperationInfo = tourOrderOperationList.get(k);
                                                                            if ("Comment".equals(tourOrderOperationInfo.getOperationName())) {
                                                                                String url = tourOrderOperationInfo.getOperationUrl();
                                                                                if (!TextUtils.isEmpty(url)) {
                                                                                    orderListInfo.setShowComment(true);
                                                                                    orderListInfo.setCommentUrl(url);
                                                                                }
                                                                                loopBreak = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                //找到Comment操作后不再查找其它订单操作
                                                                if (loopBreak) {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Reaching here clears any earlier failure state
                                                // before the page is merged.
                                                load_fail_whole_ll.setVisibility(View.GONE);
                                                listView.setVisibility(View.VISIBLE);
                                                if (orderListWholeInfo != null) {
                                                    if (listInfos != null && listInfos.size() > 0) {
                                                        // The page is appended to the accumulated orders,
                                                        // and the adapter is given that same list again.
                                                        orderListInfos.addAll(listInfos);
                                                        adapter.setData(orderListInfos);
                                                        adapter.notifyDataSetChanged();
                                                        // Next-page loading is allowed again only after a
                                                        // non-empty page has been appended.
                                                        requestSuccessFlag = true;
                                                    }
                                                    if (orderListInfos.size() <= 0) {//是否显示列表取决于累计的订单数，而不是本次请求的数组是否为空
                                                        listView.setVisibility(View.GONE);
                                                        no_order_ll.setVisibility(View.VISIBLE);//没有订单
                                                    } else {
                                                        no_order_ll.setVisibility(View.GONE);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DdtLogUtil.e("getOrderListData()的CallbackFunction()中，从服务器请求坐标数据请求解析异常");
                                            }
                                        }
                                    });
                                    //--------------------------end-------------------------
                                } else {
                                    // If the operations request fails, the page is still shown as
                                    // in the success path, only without comment links.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                load_fail_whole_ll.setVisibility(View.GONE);
                                                listView.setVisibility(View.VISIBLE);
                                                if (orderListWholeInfo != null) {
                                                    if (listInfos != null && listInfos.size() > 0) {
                                                        orderListInfos.addAll(listInfos);
                                                        adapter.setData(orderListInfos);
                                                        adapter.notifyDataSetChanged();
                                                        requestSuccessFlag = true;
                                                    }
                                                    if (orderListInfos.size() <= 0) {//是否显示列表取决于累计的订单数，而不是本次请求的数组是否为空
                                                        listView.setVisibility(View.GONE);
                                                        no_order_ll.setVisibility(View.VISIBLE);//没有订单
                                                    } else {
                                                        no_order_ll.setVisibility(View.GONE);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DdtLogUtil.e("getOrderListData()的CallbackFunction()中，从服务器请求坐标数据请求解析异常");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // If the order list itself fails, nothing is merged and requestSuccessFlag
                        // is left as it is.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created inside the UI-thread runnable, so after
                                // 1400 ms the list is hidden and the failure layout is shown on
                                // the main thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        load_fail_whole_ll.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                }, 1400);
                            }
                        });
                        DdtLogUtil.e("getOrderListData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                    }
                }
            }
        });
    }

    /**
     * 设置图标字体
     */
    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

    /**
     * 回来时做请求
     */
    @Override
    public void onResume() {
        // Each return to the page reloads from page 1, but only for a logged-in member; for a
        // logged-out user the list is not reloaded here.
        super.onResume();
        if (CtripLoginManager.isMemberLogin()) {
            // A page view is logged with a fixed page ID before the reload.
            CtripActionLogUtil.logPage("10320664104");
            DdtLogUtil.e("LocalHomeFragment执行onResume：订单列表页PV埋点");
            initExecuteData();
        }
    }

    /**
     * 订单列表页重新显示时的刷新
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again through hide and show does not call onResume, so the same
        // logged-in reload is done here.
        super.onHiddenChanged(hidden);
        if (hidden) {
            //隐藏时不做处理
        } else {
            //重新显示时刷新
            if (CtripLoginManager.isMemberLogin()) {
                CtripActionLogUtil.logPage("10320664104");
                DdtLogUtil.e("LocalHomeFragment执行onHiddenChanged：订单列表页PV埋点");
                initExecuteData();
            }
        }
    }

    /**
     * 每次请求前，先重置pageNo并清空已有的列表数据
     */
    private void initExecuteData() {
        // The reset must come before getOrderListData, which reads pageNo; requestSuccessFlag is
        // not touched here.
        pageNo = 1;//重置值
        // The accumulated list is emptied at once, while the adapter is notified only when the
        // first page arrives.
        orderListInfos.clear();
        // Moves the list to its first row after any header, so the reloaded page starts at the
        // top.
        listView.setSelectionAfterHeaderView();
        getOrderListData();
    }
}

package ctrip.link.ctlocal.fragment;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.adapter.HomeGridEightAdapter;
import ctrip.link.ctlocal.adapter.HomeGridPagerAdapter;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {
    private PagerAdapter recommendAdapter;

    private DdtBaseActivity mContext;

    private LayoutInflater mInflater;
    private View mRootView;

    private List<View> mGrid8Views = new ArrayList<>();
    private List<View> mGrid8DotViews = new ArrayList<>();
    private RelativeLayout tomorrow_recommend_rl;
    private RelativeLayout today_recommend_rl;
    private LinearLayout recommend_whole_ll;
    private ViewPager recommend_viewpager;

    LinearLayout today_recommend_ll, tomorrow_recommend_ll;
    private View recommendTomorrowWhole, recommendTodayWhole;
    private int todayRecommandNum = 0,tomorrowRecommandNum = 0;

    private ArrayList<Topic> homeRecommandInfos = new ArrayList<>();
    private boolean today_recommand_card_1_has_exposured = false, today_recommand_card_2_has_exposured = false,
            tomorrow_recommand_card_1_has_exposured = false, tomorrow_recommand_card_2_has_exposured = false;

    private Topic today_card_1_info = new Topic(), today_card_2_info = new Topic(),
            tomorrow_card_1_info = new Topic(), tomorrow_card_2_info = new Topic();
    private ObservableScrollView scrollView;

    private void initGrid8(final ArrayList<Navication> infos) {
        if (infos != null && infos.size() > 0) {
            initHomePageGuide();
            // This clears views from any earlier call before new pages are added, so mGrid8Views
            // holds exactly one view per page for the adapter below.
            removeGrid8();
            int showSize = infos.size();
            // Items are split into pages of eight, with a shorter last page for the rest. For
            // example, 19 items give pagerNum 2, remain 3 and three pages in all, so the last
            // adapter starts at page 2 with 3 cells.
            final int pagerNum = (int) (showSize / 8);
            int remain = showSize - pagerNum * 8;
            int showPagerNum = pagerNum;
            RelativeLayout grid_8_rl = (RelativeLayout) mRootView.findViewById(R.id.grid_8_rl);
            grid_8_rl.setVisibility(View.VISIBLE);
            View view = null;
            GridView gridView = null;
            for (int i = 0; i < pagerNum; i++) {

                view = mInflater.inflate(R.layout.grid_8_gridview_layout, null);
                gridView = (GridView) view.findViewById(R.id.grid_8_gridview);

                gridView.setAdapter(new HomeGridEightAdapter(mContext, infos, i, 8));
                // A transparent ColorDrawable replaces the grid's default press highlight.
                gridView.setSelector(new ColorDrawable(0));
                mGrid8Views.add(gridView);
            }
            if (remain > 0) {
                showPagerNum++;
                view = mInflater.inflate(R.layout.grid_8_gridview_layout, null);
                gridView = (GridView) view.findViewById(R.id.grid_8_gridview);
                gridView.setAdapter(new HomeGridEightAdapter(mContext, infos, pagerNum, showSize - pagerNum * 8));
                gridView.setSelector(new ColorDrawable(0));
                mGrid8Views.add(gridView);
            }
            final ViewPager viewPager = (ViewPager) mRootView.findViewById(R.id.grid_viewpager);
            LinearLayout grid_dot_ll = (LinearLayout) mRootView.findViewById(R.id.grid_dot_ll);
            grid_dot_ll.removeAllViews();
            // Dots are built only when there are two or more pages. In that case mGrid8DotViews is
            // rebuilt with exactly one dot per page, in page order, and the page-selected handler
            // indexes it by page.
            if (showPagerNum <= 1) {
                grid_dot_ll.setVisibility(View.GONE);
            } else if (showPagerNum > 1) {
                grid_dot_ll.setVisibility(View.VISIBLE);
                if (mGrid8DotViews != null) {
                    mGrid8DotViews.clear();
                }
                for (int j = 0; j < showPagerNum; j++) {
                    View dot = new View(mContext);
                    // The first dot starts as selected because the pager opens on page 0.
                    if (j == 0) {
                        dot.setBackgroundResource(R.drawable.grid_dot);
                    } else {
                        dot.setBackgroundResource(R.drawable.grid_dot_not_select);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            AndroidUtil.dp2px(mContext, 5.77f), AndroidUtil.dp2px(mContext, 5.77f));
                    layoutParams.setMargins(AndroidUtil.dp2px(mContext, 4.8f), 0, AndroidUtil.dp2px(mContext, 4.8f), 0);
                    grid_dot_ll.addView(dot, layoutParams);
                    mGrid8DotViews.add(dot);
                }
            }
            // This copy is captured by the listener and the delayed task, because anonymous
            // classes need an effectively final value.
            final int finalShowPagerNum = showPagerNum;
            final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(final int position) {
                    for (int i = 0; i < finalShowPagerNum; i++) {
                        if (i == position) {
                            mGrid8DotViews.get(i).setBackgroundResource(R.drawable.grid_dot);
                        } else {
                            mGrid8DotViews.get(i).setBackgroundResource(R.drawable.grid_dot_not_select);
                        }
                    }
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception inside the delayed task is printed rather than thrown
                            // on the UI thread.
                            try {
                                Rect scrollBounds = new Rect();
                                scrollView.getHitRect(scrollBounds);
                                // Exposure is logged only if the pager is at least partly inside
                                // the scroll view's bounds once the 1.5 s delay has passed. Swipes
                                // away or scrolls off screen in that time log nothing.
                                if (viewPager.getLocalVisibleRect(scrollBounds)) {
                                    // The range runs from position * 8 to the next page start, or
                                    // to the list end on the last page. With 19 items, page 2
                                    // covers indices 16 to 18.
                                    int startIndex = position * 8;
                                    int endIndex;
                                    if (position + 1 < finalShowPagerNum) {
                                        endIndex = startIndex + 8;
                                    } else {
                                        endIndex = infos.size();
                                    }
                                    if (infos.size() > 0) {
                                        for (int i = startIndex; i < endIndex; i++) {
                                            // The exposure flag is stored on each Navication, so
                                            // an entry is logged at most once even when the user
                                            // swipes back to a page or the timer fires again.
                                            if (!infos.get(i).isHasExposure()) {
                                                String name = infos.get(i).getNavicationName();
                                                Map<String, Object> map = new HashMap<>();
                                                AndroidUtil.setBasicStatistics(mContext, map);
                                                map.put("pagecode", "10320664100");
                                                map.put("pagetab", "ddt");
                                                map.put("pagebu", "ddt_home");
                                                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                                map.put("kwd", name);
                                                // pos is 1-based and counts across all pages, so the
                                                // first cell on page 2 is reported as 17.
                                                map.put("pos", i + 1);
                                                CtripActionLogUtil.logTrace("o_ddt_home_entry_expo", map);
                                                infos.get(i).setHasExposure(true);
                                                DdtLogUtil.e("8宫格曝光：kwd：" + name + "，pos：" + (i + 1));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500);


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            // Old page views are detached before the new adapter is set.
            viewPager.removeAllViews();
            viewPager.setAdapter(new HomeGridPagerAdapter(mContext, mGrid8Views));
            viewPager.addOnPageChangeListener(pageChangeListener);
            // This is the first-page exposure, since no page-selected event fires for the initial
            // page. It covers at most the first eight items.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (viewPager.getLocalVisibleRect(scrollBounds)) {
                            int size = infos.size();
                            if (size >= 8) {
                                size = 8;
                            }
                            if (size != 0) {
                                for (int i = 0; i < size; i++) {
                                    if (!infos.get(i).isHasExposure()) {
                                        String name = infos.get(i).getNavicationName();
                                        Map<String, Object> map = new HashMap<>();
                                        AndroidUtil.setBasicStatistics(mContext, map);
                                        map.put("pagecode", "10320664100");
                                        map.put("pagetab", "ddt");
                                        map.put("pagebu", "ddt_home");
                                        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                        map.put("kwd", name);
                                        map.put("pos", i + 1);
                                        CtripActionLogUtil.logTrace("o_ddt_home_entry_expo", map);
                                        infos.get(i).setHasExposure(true);
                                        DdtLogUtil.e("8宫格曝光：kwd：" + name + "，pos：" + (i + 1));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        } else {
            // A null or empty list hides the whole grid block.
            removeGrid8();
        }
    }

    private void removeGrid8() {
        RelativeLayout grid_8_rl = (RelativeLayout) mRootView.findViewById(R.id.grid_8_rl);
        grid_8_rl.setVisibility(View.GONE);
        if (mGrid8Views != null) {
            mGrid8Views.clear();
        }
    }

    private void initStrongRecommend2(ArrayList<Topic> data) {
        if (data != null && data.size() > 0) {
            recommend_whole_ll.setVisibility(View.VISIBLE);
            // Card exposure flags restart for every new data set, so each card can be reported
            // again after a refresh.
            today_recommand_card_1_has_exposured = false;
            today_recommand_card_2_has_exposured = false;
            tomorrow_recommand_card_1_has_exposured = false;
            tomorrow_recommand_card_2_has_exposured = false;
            LinearLayout recommend_whole = (LinearLayout) mRootView.findViewById(R.id.recommend_whole);
            recommend_whole.setVisibility(View.VISIBLE);

            TextView today_recommend_left_arrow = (TextView) mRootView.findViewById(R.id.today_recommend_left_arrow);
            setIconfont(today_recommend_left_arrow);
            TextView tomorrow_recommend_right_arrow = (TextView) mRootView.findViewById(R.id.tomorrow_recommend_right_arrow);
            setIconfont(tomorrow_recommend_right_arrow);

            TextView recommend_1_sub1_right_arrow = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1_right_arrow);
            setIconfont(recommend_1_sub1_right_arrow);
            TextView recommend_2_sub1_right_arrow = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1_right_arrow);
            setIconfont(recommend_2_sub1_right_arrow);

            TextView tomorrow_recommend_1_sub1_right_arrow = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1_right_arrow);
            setIconfont(tomorrow_recommend_1_sub1_right_arrow);
            TextView tomorrow_recommend_2_sub1_right_arrow = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1_right_arrow);
            setIconfont(tomorrow_recommend_2_sub1_right_arrow);

            recommend_viewpager = (ViewPager) mRootView.findViewById(R.id.recommend_whole_viewpager);

            // Both builders read homeRecommandInfos, so that field must hold the current topics
            // before this runs.
            constructViewToday();
            constructViewTomorrow();

            // Page order is fixed as today then tomorrow, and each is added only when it has at
            // least one card. With both present, tomorrow is page 1.
            mViews.clear();
            if (todayRecommandNum >= 1) {
                mViews.add(recommendTodayWhole);
            }
            if(tomorrowRecommandNum >= 1 ){
                mViews.add(recommendTomorrowWhole);
            }

            recommendAdapter = new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Pages are the same View objects kept in mViews. They are detached here and
                    // reattached on instantiateItem, never inflated again.
                    container.removeView(mViews.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View v = mViews.get(position);
                    container.addView(v);
                    return v;
                }

                @Override
                public int getCount() {
                    return mViews.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // This is an identity check, because instantiateItem returns the view itself
                    // as the page key.
                    return arg0 == arg1;
                }
            };
            recommend_viewpager.setAdapter(recommendAdapter);
            recommend_viewpager.setCurrentItem(0);
            recommend_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Page 0 highlights the today header. Page 1 highlights tomorrow and records
                    // its card exposure.
                    if (i == 0) {
                        ClickSwitchRecommandHead(true);
                    } else if (i == 1) {
                        ClickSwitchRecommandHead(false);
                        tomorrowCardExposured();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            initRecommandHeadClickSwitch();
            initRecommandAnimationStatusBefore();
            initClickAnimationConfig();
            initStrongRecommendFirstTimeAnimation();
        } else {
            recommend_whole_ll.setVisibility(View.GONE);
        }
    }

    private List<View> mViews = new ArrayList<View>();

    private void constructViewToday() {
        todayRecommandNum = 0;
        for(int i=0;i<homeRecommandInfos.size();i++){
            // A recommend mode of "1" marks a today card. The count decides whether the first and
            // second cards are filled in.
            if("1".equals(homeRecommandInfos.get(i).getRecommendMode())){
                todayRecommandNum++;
            }
        }
        // The block starts hidden and is shown only when at least one today card exists.
        today_recommend_ll.setVisibility(View.GONE);
        if (todayRecommandNum >= 1) {
            today_recommend_ll.setVisibility(View.VISIBLE);
            Topic recommand_1_Info = new Topic();
            for (int j = 0; j < homeRecommandInfos.size(); j++) {
                if("1".equals(homeRecommandInfos.get(j).getRecommendMode())){
                    recommand_1_Info = homeRecommandInfos.get(j);
                    break;
                }
            }
            // The first topic with mode "1" becomes card 1.
            today_card_1_info = recommand_1_Info;
            initTodayStrongRecommend_1_front(recommand_1_Info);
            initTodayStrongRecommend_1_reverse_side(recommand_1_Info);
        }
        if (todayRecommandNum >= 2) {
            int flag=0;
            Topic recommand_2_Info = new Topic();
            for (int i = 0; i < homeRecommandInfos.size(); i++) {

                // flag counts mode "1" topics seen so far, and the loop stops on the second one.
                // For modes [2,1,2,1], card 1 is index 1 and card 2 is index 3.
                if("1".equals(homeRecommandInfos.get(i).getRecommendMode())){
                    flag++;
                }
                if(flag == 2){
                    recommand_2_Info = homeRecommandInfos.get(i);
                    break;
                }
            }
            today_card_2_info = recommand_2_Info;
            initTodayStrongRecommend_2_front(recommand_2_Info);
            initTodayStrongRecommend_2_reverse_side(recommand_2_Info);
        }
    }

    private void constructViewTomorrow(){
        tomorrowRecommandNum = 0;
        for(int i=0;i<homeRecommandInfos.size();i++){
            // A recommend mode of "2" marks a tomorrow card. Selection mirrors the today cards.
            if("2".equals(homeRecommandInfos.get(i).getRecommendMode())){
                tomorrowRecommandNum++;
            }
        }
        tomorrow_recommend_ll.setVisibility(View.GONE);
        if (tomorrowRecommandNum >= 1) {
            tomorrow_recommend_ll.setVisibility(View.VISIBLE);
            Topic recommand_1_Info = new Topic();
            for (int j = 0; j < homeRecommandInfos.size(); j++) {
                if("2".equals(homeRecommandInfos.get(j).getRecommendMode())){
                    recommand_1_Info = homeRecommandInfos.get(j);
                    break;
                }
            }
            tomorrow_card_1_info = recommand_1_Info;
            initTomorrowStrongRecommend_1_front(recommand_1_Info);
            initTomorrowStrongRecommend_1_reverse_side(recommand_1_Info);
        }
        if (tomorrowRecommandNum >= 2) {
            int flag=0;
            Topic recommand_2_Info = new Topic();
            for (int i = 0; i < homeRecommandInfos.size(); i++) {

                if("2".equals(homeRecommandInfos.get(i).getRecommendMode())){
                    flag++;
                }
                // This stops on the second mode "2" topic. For modes [1,2,1,2], card 2 is index 3.
                if(flag == 2){
                    recommand_2_Info = homeRecommandInfos.get(i);
                    break;
                }
            }
            tomorrow_card_2_info = recommand_2_Info;
            initTomorrowStrongRecommend_2_front(recommand_2_Info);
            initTomorrowStrongRecommend_2_reverse_side(recommand_2_Info);
        }
    }


    //初始化点击切换推荐
    private void initRecommandHeadClickSwitch() {
        today_recommend_rl = (RelativeLayout) mRootView.findViewById(R.id.today_recommend);
        tomorrow_recommend_rl = (RelativeLayout) mRootView.findViewById(R.id.tomorrow_recommend_rl);
        today_recommend_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual setCurrentItem also fires the page-selected listener, which updates the
                // header as well.
                recommend_viewpager.setCurrentItem(0);
                ClickSwitchRecommandHead(true);
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("tab", "今日推荐");
                map.put("type", "");
                map.put("kwd", "");
                map.put("pos", "");
                CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);
                DdtLogUtil.e("今日推荐头部点击埋点");
            }
        });
        tomorrow_recommend_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager is switched only if a tomorrow page exists. The exposure and click are
                // recorded either way.
                if(tomorrowRecommandNum >= 1){
                    recommend_viewpager.setCurrentItem(1);
                    ClickSwitchRecommandHead(false);
                }
                tomorrowCardExposured();
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("tab", "明日推荐");
                map.put("type", "");
                map.put("kwd", "");
                map.put("pos", "");
                CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);
                DdtLogUtil.e("明日推荐头部点击埋点");
            }
        });
        // The pager starts on the today page, so only the tomorrow header takes clicks at first.
        today_recommend_rl.setClickable(false);
        tomorrow_recommend_rl.setClickable(true);
    }
}

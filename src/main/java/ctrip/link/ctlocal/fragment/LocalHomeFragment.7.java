package ctrip.link.ctlocal.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.tcp.commonmodel.Tag;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.StaticData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home fragment with today's and tomorrow's recommendation cards. Each card has a front side that
 * shows one row of tags, and a reverse side that pages through the tags, at most three rows at a
 * time.
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination{

    private LayoutInflater mInflater;

    private View mRootView;
    private DdtBaseActivity mContext;

    private View recommendTodayWhole;
    private View recommendTomorrowWhole;

    private RelativeLayout recommend_2;
    LinearLayout today_recommend_ll;

    private RelativeLayout tomorrow_recommend_1;
    private RelativeLayout tomorrow_recommend_2;
    LinearLayout tomorrow_recommend_ll;

    /**正面标签中单个字的宽度**/
    private int mFrontOneFontWidth;

    /**
     * Width of one character in reverse-side tags; used to estimate how many tags fit on a row.
     */
    private int mBelowOneFontWidth;

    private ObservableScrollView scrollView;


    /**
     * Tags already paged through on each card's reverse side; also the start offset of the next
     * page. Reset to 0 when a page would start past the end.
     */
    private int mTodayRecommed1HasShowed =0;
    private int mTodayRecommed2HasShowed =0;

    private int mTomorrowRecommed1HasShowed =0;
    private int mTomorrowRecommed2HasShowed =0;


    /**
     * Set once the today card 2 exposure check has been scheduled, so re-rendering does not
     * schedule it again.
     */
    private boolean today_recommand_card_2_has_exposured = false;

    private ArrayList<String> tomorrow_card_1_show_tags = new ArrayList<>();
    private ArrayList<String> tomorrow_card_2_show_tags = new ArrayList<>();

    /**
     * Tags shown for the first time on the current reverse page of cards 1 to 4, in that order.
     */
    private ArrayList<String> reverseTags1 = new ArrayList<>();
    private ArrayList<String> reverseTags2 = new ArrayList<>();
    private ArrayList<String> reverseTags3 = new ArrayList<>();
    private ArrayList<String> reverseTags4 = new ArrayList<>();


    /**
     * Fills the reverse side of card num with the next page of tags, replacing whatever was shown
     * before.
     */
    private void showReverseTags(LinearLayout tagsLinearLayout, Topic recommandInfo, int num) {

        tagsLinearLayout.removeAllViews();
        FrameLayout out_framelayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
        LinearLayout out_ll = (LinearLayout) out_framelayout.findViewById(R.id.flow_tag_out_ll);
        tagsLinearLayout.addView(out_framelayout);
        int ll_count = 1;
        // Each row is the screen width less 47.67dp, and every new row resets to this width. For
        // example, 1080px at density 3 gives about 1080 - 143 = 937px.
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 47.67f);

        int tagSize = 0;
        int hasShowed = 0;
        // num picks the card: 1 and 2 are today's cards, 3 and 4 are tomorrow's. Each card's
        // shown-count is the offset of this page into getTags(). Any other num matches no card, so
        // it shows tags from the start without counting them.
        if (num == 1) {
            tagSize = recommandInfo.getTags().size() - mTodayRecommed1HasShowed;
            hasShowed = mTodayRecommed1HasShowed;
            // The first-exposure list holds only this page's newly shown tags, so it is emptied on
            // every call.
            reverseTags1.clear();
        } else if (num == 2) {
            tagSize = recommandInfo.getTags().size() - mTodayRecommed2HasShowed;
            hasShowed = mTodayRecommed2HasShowed;
            reverseTags2.clear();
        } else if (num == 3) {
            tagSize = recommandInfo.getTags().size() - mTomorrowRecommed1HasShowed;
            hasShowed = mTomorrowRecommed1HasShowed;
            reverseTags3.clear();
        } else if (num == 4) {
            tagSize = recommandInfo.getTags().size() - mTomorrowRecommed2HasShowed;
            hasShowed = mTomorrowRecommed2HasShowed;
            reverseTags4.clear();
        }
        // Past the end of the list, paging wraps: the counter resets and the page starts again
        // from the first tag. This is how repeated taps on the refresh button cycle through the
        // tags.
        if (tagSize <= 0) {
            tagSize = recommandInfo.getTags().size();
            hasShowed = 0;

            if (num == 1) {
                mTodayRecommed1HasShowed = 0;
            } else if (num == 2) {
                mTodayRecommed2HasShowed = 0;
            } else if (num == 3) {
                mTomorrowRecommed1HasShowed = 0;
            } else if (num == 4) {
                mTomorrowRecommed2HasShowed = 0;
            }
        }
        for (int i = 0; i < tagSize; i++) {
            final Tag info = (Tag) recommandInfo.getTags().get(i + hasShowed);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                // Width is characters times the per-character width plus 33.67dp. For example, a
                // 4-character tag at 36px per character and density 3 needs about 144 + 101 =
                // 245px.
                int needWidth = tagName.length() * mBelowOneFontWidth + AndroidUtil.dp2px(mContext, 33.67f);
                // The comparison is strict, so a tag that would exactly fill the rest of the row
                // moves to the next row.
                if (remainWidth > needWidth) {
                    FrameLayout tag_framelayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag, null);
                    TextView tag_tv = (TextView) tag_framelayout.findViewById(R.id.tv);
                    tag_tv.setText(tagName);

                    tag_framelayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Today's cards use sort type 1 and tomorrow's use 0, the same split
                            // as on the front sides.
                            if (num == 1) {
                                clickTodayCard1Maidian(info.getTagName());
                                StaticData.setSortType(1);
                            } else if (num == 2) {
                                clickTodayCard2Maidian(info.getTagName());
                                StaticData.setSortType(1);
                            } else if (num == 3) {
                                clickTomorrowCard1Maidian(info.getTagName());
                                StaticData.setSortType(0);
                            } else if (num == 4) {
                                clickTomorrowCard2Maidian(info.getTagName());
                                StaticData.setSortType(0);
                            }
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setFromRecommand(1);

                            // No extras are put on the intent. The search reaches the next screen
                            // only through the StaticData values, which is why they are set before
                            // the activity starts.
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);

                        }
                    });

                    out_ll.addView(tag_framelayout);
                    remainWidth -= needWidth;

                    // The counter advances only for tags actually placed, and empty names are
                    // skipped without counting. The exposed flag lives on the Tag itself, so a tag
                    // enters the first-exposure list only once across pages and re-renders.
                    if (num == 1) {
                        mTodayRecommed1HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags1.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 2) {
                        mTodayRecommed2HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags2.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 3) {
                        mTomorrowRecommed1HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags3.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 4) {
                        mTomorrowRecommed2HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags4.add(tagName);
                            info.setHasExposured(true);
                        }
                    }
                } else {
                    // At most three rows per page. Breaking here leaves the card's counter on the
                    // tag that did not fit, so the next page starts with it.
                    if (ll_count >= 3) {
                        break;
                    } else {
                        FrameLayout out_framelayout1 = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
                        out_ll = (LinearLayout) out_framelayout1.findViewById(R.id.flow_tag_out_ll);
                        out_ll.removeAllViews();
                        tagsLinearLayout.addView(out_framelayout1);
                        ll_count++;
                        remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 47.67f);
                        // Step back so the tag that did not fit is retried on the fresh row. A tag
                        // wider than a whole row never fits, so it uses up the remaining rows and
                        // ends the page.
                        i--;
                    }
                }
            }
        }
    }



    //初始化今日推荐1的反面
    private void initTodayStrongRecommend_1_reverse_side(final Topic recommand_1_Info) {

        // Renders the first page of today card 1's reverse side and wires its refresh button to
        // show the next page.
        final LinearLayout recommend_1_below_flow_tags_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below_flow_tags_ll);
        showReverseTags(recommend_1_below_flow_tags_ll, recommand_1_Info, 1);
        final RelativeLayout recommend_1_below_huanyihuan = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below_huanyihuan);

        recommend_1_below_huanyihuan.setVisibility(View.GONE);
        // The refresh button is shown only when tags remain after the first page. Its visibility
        // is not rechecked on click, and paging wraps, so once shown it stays.
        if (mTodayRecommed1HasShowed < recommand_1_Info.getTags().size()) {
            recommend_1_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView recommend_1_refresh = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_refresh);
            setIconfont(recommend_1_refresh);
            recommend_1_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(recommend_1_below_flow_tags_ll, recommand_1_Info, 1);
                    today_1_reverse_exposure();
                    clickTodayCard1Maidian("换一换");
                }
            });
        }
    }

    //初始化今日推荐2的正面
    private void initTodayStrongRecommend_2_front(final Topic recommand_2_Info) {
        // Shows both the card and the today row that holds it.
        recommend_2.setVisibility(View.VISIBLE);
        today_recommend_ll.setVisibility(View.VISIBLE);

        // Reserves 47.8dp plus three front characters. For example, at density 3 with 40px per
        // character: 1080 - (143 + 120) = 817px left for tags.
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        int tagSize = recommand_2_Info.getTags().size();

        LinearLayout recommend_2_tag_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_2_tag_ll);
        recommend_2_tag_ll.removeAllViews();
        // Names actually shown on the front; they become the "kwd" value of the exposure log.
        final ArrayList<String> showTags = new ArrayList<>();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = (Tag) recommand_2_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                // The front side is a single row. It stops at the first tag that does not fit, so
                // later shorter tags are not tried. Because of <=, an exact fit is also dropped.
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    showTags.add(tagName);
                    recommend_2_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTodayCard2Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(1);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        // An empty topic name leaves the title as it was.
        if (!TextUtils.isEmpty(recommand_2_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_tilte);
            recommend_1_tilte.setText(recommand_2_Info.getTopicName() );
        }

        // An empty image URL leaves the previous background image in place.
        if (!TextUtils.isEmpty(recommand_2_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_2_Info.getBackgroundImgUrl(), true);
        }

        // The flag is set before posting, so the exposure check runs at most once per fragment
        // instance. If the card is off screen at that moment, it is never logged for this
        // instance.
        if(!today_recommand_card_2_has_exposured){
            today_recommand_card_2_has_exposured = true;
            // The check runs 1.5 seconds after rendering; only what is on screen then counts.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        //检测推荐卡片是否在滚动区域内可见
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // True when any part of the card is visible. getLocalVisibleRect
                        // overwrites the rect with the visible part.
                        if (recommend_2.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext,map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab","ddt");
                            map.put("pagebu","ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab","今日推荐");
                            String type = "";
                            // Type "1" logs as 娱乐 and "2" as 美食; any other value logs an empty
                            // type.
                            if("1".equals(recommand_2_Info.getType())){
                                type = "娱乐";
                            }else if("2".equals(recommand_2_Info.getType())){
                                type = "美食";
                            }
                            map.put("type",type);
                            // Logged in list form, for example "[tagA, tagB]".
                            map.put("kwd", showTags.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo",map);

                            DdtLogUtil.e("今日推荐卡片2曝光"+map.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },1500);
        }
    }

    //初始化今日推荐2的反面
    private void initTodayStrongRecommend_2_reverse_side(final Topic recommand_2_Info) {
        final LinearLayout recommend_2_below_flow_tags_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below_flow_tags_ll);
        showReverseTags(recommend_2_below_flow_tags_ll, recommand_2_Info, 2);
        final RelativeLayout recommend_2_below_huanyihuan = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below_huanyihuan);

        recommend_2_below_huanyihuan.setVisibility(View.GONE);
        if (mTodayRecommed2HasShowed < recommand_2_Info.getTags().size()) {
            recommend_2_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView recommend_2_refresh = (TextView) mRootView.findViewById(R.id.recommend_2_refresh);
            setIconfont(recommend_2_refresh);
            recommend_2_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(recommend_2_below_flow_tags_ll, recommand_2_Info, 2);
                    today_2_reverse_exposure();
                    clickTodayCard2Maidian("换一换");
                }
            });
        }
    }

    //初始化明日推荐1的正面
    private void initTomorrowStrongRecommend_1_front(final Topic recommand_1_Info) {
        tomorrow_recommend_1.setVisibility(View.VISIBLE);
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        final LinearLayout tomorrow_recommend_1_tag_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_tag_ll);
        tomorrow_recommend_1_tag_ll.removeAllViews();

        int tagSize = recommand_1_Info.getTags().size();
        // Cleared on every render so the list holds only the tags currently on the front.
        tomorrow_card_1_show_tags.clear();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = (Tag) recommand_1_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    tomorrow_card_1_show_tags.add(tagName);
                    tomorrow_recommend_1_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTomorrowCard1Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(0);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);

                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        if (!TextUtils.isEmpty(recommand_1_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_tilte);
            recommend_1_tilte.setText(recommand_1_Info.getTopicName() );
        }

        if (!TextUtils.isEmpty(recommand_1_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_1_Info.getBackgroundImgUrl(), true);
        }

    }

    //初始化明日推荐1反面
    private void initTomorrowStrongRecommend_1_reverse_side(final Topic recommand_1_Info) {

        final LinearLayout tomorrow_recommend_1_below_flow_tags_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below_flow_tags_ll);
        showReverseTags(tomorrow_recommend_1_below_flow_tags_ll, recommand_1_Info, 3);
        final RelativeLayout tomorrow_recommend_1_below_huanyihuan = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below_huanyihuan);

        tomorrow_recommend_1_below_huanyihuan.setVisibility(View.GONE);
        if (mTomorrowRecommed1HasShowed < recommand_1_Info.getTags().size()) {
            tomorrow_recommend_1_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView tomorrow_recommend_1_refresh = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_refresh);
            setIconfont(tomorrow_recommend_1_refresh);
            tomorrow_recommend_1_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(tomorrow_recommend_1_below_flow_tags_ll, recommand_1_Info, 3);
                    tomorrow_1_reverse_exposure();
                    clickTomorrowCard1Maidian("换一换");
                }
            });
        }
    }


    //初始化明日推荐2的正面
    private void initTomorrowStrongRecommend_2_front(final Topic recommand_2_Info) {
        // Shows both the card and the tomorrow row that holds it.
        tomorrow_recommend_2.setVisibility(View.VISIBLE);
        tomorrow_recommend_ll.setVisibility(View.VISIBLE);
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        final LinearLayout tomorrow_recommend_2_tag_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_tag_ll);
        tomorrow_recommend_2_tag_ll.removeAllViews();

        int tagSize = recommand_2_Info.getTags().size();

        // Cleared on every render so the list holds only the tags currently on the front.
        tomorrow_card_2_show_tags.clear();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = (Tag) recommand_2_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    tomorrow_card_2_show_tags.add(tagName);
                    tomorrow_recommend_2_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTomorrowCard2Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(0);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        if (!TextUtils.isEmpty(recommand_2_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_tilte);
            recommend_1_tilte.setText(recommand_2_Info.getTopicName() );
        }

        if (!TextUtils.isEmpty(recommand_2_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_2_Info.getBackgroundImgUrl(), true);
        }
    }



}

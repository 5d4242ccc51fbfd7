package ctrip.link.ctlocal.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
 * Home fragment with today and tomorrow recommendation cards. Each card flips between a front view
 * (recommend_N) and a back view (the _below one), and logs exposure events for what is seen.
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {

    private View mRootView;
    private ObservableScrollView scrollView;

    private DdtBaseActivity mContext;
    private LayoutInflater mInflater;
    private View recommendTodayWhole;
    private int todayRecommandNum = 0;
    /**
     * animation0 squeezes a face vertically to nothing and its width to 97%, pivoting at mid-width
     * and 45% of the height. animation1 is the reverse, growing a face back to full size. The
     * front and back of each card share one pair.
     */
    private ScaleAnimation today_animation0ForPage1 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);
    private ScaleAnimation today_animation1ForPage1 = new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);
    private ScaleAnimation today_animation0ForPage2 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);
    private ScaleAnimation today_animation1ForPage2 = new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);

    private ScaleAnimation tomorrow_animation0ForPage1 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);
    private ScaleAnimation tomorrow_animation0ForPage2 = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);

    private boolean isFirstShowAnimation = true;
    /**
     * Base for the intro timing. The post-flip checks run mAnmationDuration + 50 ms after a shrink
     * ends, and card 2 starts at mAnmationDuration * 2 + 1525 ms.
     */
    private int mAnmationDuration = 260;
    /**
     * Pixel width of one tag character, used for the tag width budget on card 1's front.
     */
    private int mFrontOneFontWidth;
    private boolean today_recommand_card_1_has_exposured = false;
    private Topic today_card_1_info = new Topic();
    private Topic today_card_2_info = new Topic();
    private Topic tomorrow_card_1_info = new Topic();
    private Topic tomorrow_card_2_info = new Topic();
    /**
     * Back-face tags waiting for exposure: 1 and 2 belong to today cards 1 and 2, and 3 and 4 to
     * tomorrow cards 1 and 2.
     */
    private ArrayList<String> reverseTags1 = new ArrayList<String>();
    private ArrayList<String> reverseTags2 = new ArrayList<String>();
    private ArrayList<String> reverseTags3 = new ArrayList<String>();
    private ArrayList<String> reverseTags4 = new ArrayList<String>();
    private RelativeLayout recommend_1;
    private RelativeLayout recommend_1_below;
    private RelativeLayout recommend_2;
    private RelativeLayout recommend_2_below;
    private RelativeLayout tomorrow_recommend_1;
    private RelativeLayout tomorrow_recommend_1_below;
    private RelativeLayout tomorrow_recommend_2;
    private RelativeLayout tomorrow_recommend_2_below;

    private void toady_recommand_card_1_reverse() {
        recommend_1.startAnimation(today_animation0ForPage1);
        recommend_1.setClickable(false);
        recommend_1_below.setClickable(true);
        // At most one today card shows its back: if card 2 is on its back, it is turned to its
        // front in the same step. Clickability always moves to the face that ends up showing.
        if (recommend_2_below.getVisibility() == View.VISIBLE) {
            recommend_2_below.startAnimation(today_animation0ForPage2);
            recommend_2_below.setClickable(false);
            recommend_2.setClickable(true);
        }
        //反面曝光
        today_1_reverse_exposure();
    }

    private void toady_recommand_card_2_reverse() {
        recommend_2.startAnimation(today_animation0ForPage2);
        recommend_2.setClickable(false);
        recommend_2_below.setClickable(true);
        if (recommend_1_below.getVisibility() == View.VISIBLE) {
            recommend_1_below.startAnimation(today_animation0ForPage1);
            recommend_1_below.setClickable(false);
            recommend_1.setClickable(true);
        }
        today_2_reverse_exposure();
    }

    /**
     * Mirrors the today card flips, using the tomorrow views, the tomorrow animations and
     * reverseTags3 and 4.
     */
    private void tomorrow_recommand_card_1_reverse() {
        tomorrow_recommend_1.startAnimation(tomorrow_animation0ForPage1);
        tomorrow_recommend_1.setClickable(false);
        tomorrow_recommend_1_below.setClickable(true);
        if (tomorrow_recommend_2_below.getVisibility() == View.VISIBLE) {
            tomorrow_recommend_2_below.startAnimation(tomorrow_animation0ForPage2);
            tomorrow_recommend_2_below.setClickable(false);
            tomorrow_recommend_2.setClickable(true);
        }
        tomorrow_1_reverse_exposure();
    }

    private void tomorrow_recommand_card_2_reverse() {
        tomorrow_recommend_2.startAnimation(tomorrow_animation0ForPage2);
        tomorrow_recommend_2.setClickable(false);
        tomorrow_recommend_2_below.setClickable(true);
        if (tomorrow_recommend_1_below.getVisibility() == View.VISIBLE) {
            tomorrow_recommend_1_below.startAnimation(tomorrow_animation0ForPage1);
            tomorrow_recommend_1_below.setClickable(false);
            tomorrow_recommend_1.setClickable(true);
        }
        tomorrow_2_reverse_exposure();
    }

    private void today_1_reverse_exposure() {
        // A card with no back-face tags logs no back exposure at all.
        if (reverseTags1.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // This is false when no part of the back face is on screen after the 1.5 s
                        // delay. Then nothing is logged and the tags are kept, so the next flip
                        // tries again. After a logged exposure the list is emptied, and later
                        // flips of this card log nothing until it is filled again.
                        if (recommend_1_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            // Type "1" and "2" map to the two category labels. Any other type,
                            // including null, logs an empty type.
                            if ("1".equals(today_card_1_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(today_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags1.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片1反面标签曝光：" + map.toString());
                            reverseTags1.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }

    private void today_2_reverse_exposure() {
        if (reverseTags2.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_2_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            if ("1".equals(today_card_2_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(today_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags2.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片2反面标签曝光：" + map.toString());
                            reverseTags2.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }

    private void tomorrow_1_reverse_exposure() {
        if (reverseTags3.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (tomorrow_recommend_1_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_1_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(tomorrow_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags3.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("明日推荐卡片1反面标签曝光：" + map.toString());
                            reverseTags3.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }

    private void tomorrow_2_reverse_exposure() {
        if (reverseTags4.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (tomorrow_recommend_2_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_2_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(tomorrow_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags4.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("明日推荐卡片2反面标签曝光：" + map.toString());
                            reverseTags4.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }

    private void initFirstTimeAnimationConfig() {
        // All four faces start unclickable so taps cannot start a flip during the intro. The
        // delayed runnables then make one face of each card clickable at a time.
        recommend_1.setClickable(false);
        recommend_1_below.setClickable(false);
        recommend_2.setClickable(false);
        recommend_2_below.setClickable(false);
        today_animation0ForPage1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (recommend_1.getVisibility() == View.VISIBLE) {
                    recommend_1.setAnimation(null);
                    recommend_1.setVisibility(View.GONE);
                    recommend_1_below.setVisibility(View.VISIBLE);
                    recommend_1_below.startAnimation(today_animation1ForPage1);
                } else {
                    recommend_1_below.setAnimation(null);
                    recommend_1.setVisibility(View.VISIBLE);
                    recommend_1_below.setVisibility(View.GONE);
                    recommend_1.startAnimation(today_animation1ForPage1);
                }
                //翻回正面的时机
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The automatic return to the front runs only during the first show. It
                        // also needs the back still up and the shrink not already running, so a
                        // flip by the user in the meantime turns this into a no-op. With
                        // mAnmationDuration at 260 the check runs 310 ms after the shrink ends.
                        if ((isFirstShowAnimation) && (recommend_1_below.getVisibility() == View.VISIBLE) && (today_animation0ForPage1.hasEnded())) {
                            recommend_1_below.startAnimation(today_animation0ForPage1);
                            recommend_1_below.setClickable(false);
                            recommend_1.setClickable(true);
                            // With a single today card, card 1 coming back ends the intro, so
                            // click flipping is set up here. With two cards, card 2's runnable
                            // does it instead.
                            if (todayRecommandNum == 1) {
                                initClickAnimationConfig();
                            }
                        }
                    }
                }, mAnmationDuration + 50);
            }
        });
        today_animation0ForPage2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (recommend_2.getVisibility() == View.VISIBLE) {
                    recommend_2.setAnimation(null);
                    recommend_2.setVisibility(View.GONE);
                    recommend_2_below.setVisibility(View.VISIBLE);
                    recommend_2_below.startAnimation(today_animation1ForPage2);
                } else {
                    recommend_2_below.setAnimation(null);
                    recommend_2.setVisibility(View.VISIBLE);
                    recommend_2_below.setVisibility(View.GONE);
                    recommend_2.startAnimation(today_animation1ForPage2);
                }
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((isFirstShowAnimation) && (recommend_2_below.getVisibility() == View.VISIBLE) && (today_animation0ForPage2.hasEnded())) {
                            recommend_2_below.startAnimation(today_animation0ForPage2);
                            recommend_2_below.setClickable(false);
                            recommend_2.setClickable(true);
                            // Only card 2's return ends the first-show phase. Once this is false,
                            // later flips stay on whichever face the user chose.
                            isFirstShowAnimation = false;
                            if (todayRecommandNum >= 2) {
                                initClickAnimationConfig();
                            }
                        }

                    }
                }, mAnmationDuration + 50);
            }
        });
    }

    // 初次显示的卡片翻转动画，第二张卡片延后mAnmationDuration*2 + 1525ms
    private void initStrongRecommendFirstTimeAnimation() {
        // The intro runs only while isFirstShowAnimation is true. With no today cards nothing is
        // started and the flip listeners are never attached.
        if (isFirstShowAnimation) {
            if (todayRecommandNum >= 1) {
                initRecommandAnimationStatusBefore();
                initFirstTimeAnimationConfig();
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommend_1.startAnimation(today_animation0ForPage1);
                        recommend_1.setClickable(false);
                        recommend_1_below.setClickable(true);
                    }
                }, 1500);
            }
            if (todayRecommandNum >= 2) {
                // With mAnmationDuration at 260, card 2 starts at 260 * 2 + 1500 + 25 = 2045 ms,
                // while card 1 starts at 1500 ms.
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommend_2.startAnimation(today_animation0ForPage2);
                        recommend_2.setClickable(false);
                        recommend_2_below.setClickable(true);
                    }
                }, mAnmationDuration * 2 + 1500 + 25);
            }
        }
    }

    private void initTodayStrongRecommend_1_front(final Topic recommand_1_Info) {
        recommend_1.setVisibility(View.VISIBLE);
        // The width budget is in pixels: 47.8 dp plus the width of three characters taken by other
        // content. Example: a 1080 px screen at density 3 with mFrontOneFontWidth 40 uses about
        // 143 + 120 = 263 px, leaving about 817 px. A four-character tag then needs 160 + about 85
        // = 245 px.
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;
        LinearLayout recommend_1_tag_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_1_tag_ll);
        // Cleared first so binding again does not stack duplicate tags.
        recommend_1_tag_ll.removeAllViews();
        // 标签
        int tagSize = recommand_1_Info.getTags().size();
        final ArrayList<String> showTags = new ArrayList<String>();
        for (int i = 0; i < tagSize; i++) {
            FrameLayout frameLayout;
            final Tag info = recommand_1_Info.getTags().get(i);
            String tagName = info.getTagName();
            // Empty tag names are skipped without using any width.
            if (TextUtils.isEmpty(tagName)) {
                continue;
            }
            int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
            // The first tag that does not fit ends the loop, so later shorter tags are never
            // tried. A tag that fits exactly is also rejected, because the test is <=.
            if (remainWidth <= needWidth) {
                // 剩余宽度不足时不再添加标签
                break;
            } else {
                frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                // 设置数据并添加点击事件
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    showTags.add(tagName);
                    recommend_1_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared StaticData search fields are set before
                            // DetailPageActivity starts. These are search type 2, the tag id as a
                            // string key, the tag name as the header, sort type 1 and the
                            // from-recommend flag 1.
                            clickTodayCard1Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey(info.getTagId() + "");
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
        // 标题赋值
        if (!TextUtils.isEmpty(recommand_1_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_tilte);
            recommend_1_tilte.setText(recommand_1_Info.getTopicName());
        }

        //图片赋值
        if (!TextUtils.isEmpty(recommand_1_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_1_Info.getBackgroundImgUrl(), true);
        }
        //正面曝光
        //获取曝光用的相关参数
        if (!today_recommand_card_1_has_exposured) {
            // The flag is set before the delayed visibility check. Card 1's front exposure is
            // therefore tried once per fragment instance, even if the card is off screen at that
            // moment. Unlike the back exposure, it is never retried.
            today_recommand_card_1_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_1.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            if ("1".equals(recommand_1_Info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(recommand_1_Info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            // showTags holds only the tags actually shown on the card, not every
                            // tag of the topic.
                            map.put("kwd", showTags.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片1曝光" + map.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }

}

package ctrip.link.ctlocal.fragment;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home fragment showing today's and tomorrow's recommendation cards. Each card has a front face
 * and a below face that swap through a scale animation, and card exposures and clicks are logged.
 */
public class LocalHomeFragment extends DdtBaseFragment implements
        DdtLocationManager.LocationCallBack, IMultiDestination {

    private RelativeLayout recommend_1_below;
    private RelativeLayout recommend_2_below;
    private RelativeLayout tomorrow_recommend_1_below;
    private RelativeLayout tomorrow_recommend_2_below;

    private ObservableScrollView scrollView;

    private View mRootView;

    private DdtBaseActivity mContext;
    //number of cards for today and tomorrow
    private int todayRecommandNum = 0;
    /**
     * Card counts are compared only against 1 and 2, so at most two cards per day are shown,
     * flipped or logged.
     */
    private int tomorrowRecommandNum = 0;

    /**
     * Queues one delayed exposure log for each tomorrow card that exists and has not been handled
     * yet. Card 1 needs at least one tomorrow card, and card 2 needs at least two.
     */
    private void tomorrowCardExposured() {
        if (tomorrowRecommandNum >= 1 && !tomorrow_recommand_card_1_has_exposured) {
            tomorrow_recommand_card_1_has_exposured = true;
            // The flag is set before the delayed check runs, so each tomorrow card gets one
            // visibility check per flag reset. If the card is off screen 1500 ms later, or the
            // check throws, nothing is logged and the check is not retried.
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // 判断卡片已经过曝光条件，则曝光
                        if (tomorrow_recommend_1.getLocalVisibleRect(scrollBounds)) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            // Type code "1" is logged as 娱乐 and "2" as 美食. Any other code,
                            // including null, is logged as an empty string.
                            if ("1".equals(tomorrow_card_1_info.getType())) {
                                type = "娱乐";
                            }
                            else if ("2".equals(tomorrow_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            // The tag list is logged in its toString form, e.g. tags "a" and "b"
                            // give "[a, b]", and an empty list gives "[]".
                            map.put("kwd", "" + tomorrow_card_1_show_tags.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);

                            DdtLogUtil.e("明日推荐卡片1曝光：" + map.toString());
                        }
                    }
                    catch (Exception e) {
                        // Any failure while building or sending the log is swallowed here, and the
                        // exposure flag stays true.
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
        // Checked independently of card 1, so with two tomorrow cards both delayed checks are
        // queued by one call.
        if (tomorrowRecommandNum >= 2 && !tomorrow_recommand_card_2_has_exposured) {
            tomorrow_recommand_card_2_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // 判断卡片已经过曝光条件，则曝光
                        if (tomorrow_recommend_2.getLocalVisibleRect(scrollBounds)) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_2_info.getType())) {
                                type = "娱乐";
                            }
                            else if ("2".equals(tomorrow_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", "" + tomorrow_card_2_show_tags.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);

                            DdtLogUtil.e("明日推荐卡片2曝光" + map.toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }

    /**
     * switch the recommand header between today and tomorrow
     * @param isToday true to make today the main header
     */
    private void ClickSwitchRecommandHead(boolean isToday) {
        RelativeLayout today_recommend = (RelativeLayout)mRootView.findViewById(R.id.today_recommend);
        RelativeLayout tomorrow_recommend_rl = (RelativeLayout)mRootView.findViewById(R.id.tomorrow_recommend_rl);

        TextView today_recommend_left_arrow = (TextView)mRootView.findViewById(R.id.today_recommend_left_arrow);
        TextView today_recommend_txt = (TextView)mRootView.findViewById(R.id.today_recommend_txt);

        RelativeLayout today_weather_rl = (RelativeLayout)mRootView.findViewById(R.id.today_weather_rl);
        RelativeLayout tomorrow_weather_rl = (RelativeLayout)mRootView.findViewById(R.id.tomorrow_weather_rl);

        TextView tomorrow_recommend_txt = (TextView)mRootView.findViewById(R.id.tomorrow_recommend_txt);
        TextView tomorrow_recommend_right_arrow = (TextView)mRootView.findViewById(R.id.tomorrow_recommend_right_arrow);

        // The chosen day's header becomes the main one at size 18 in 0xff333333 and stops being
        // clickable. The other header shrinks to 11.33 in 0xff999999, shows its arrow and becomes
        // the tap target for switching back.
        if (isToday) {
            //点击今日推荐时
            today_recommend_left_arrow.setVisibility(View.GONE);// 主显示
            today_recommend_txt.setTextSize(18f);
            today_recommend_txt.setTextColor(0xff333333);
            tomorrow_recommend_right_arrow.setVisibility(View.VISIBLE);// 箭头显示
            tomorrow_recommend_txt.setTextSize(11.33f);// 次显示
            tomorrow_recommend_txt.setTextColor(0xff999999);
            //天气DOM切换为今天的
            if (isWeatherDataGetedFlag) {
                today_weather_rl.setVisibility(View.VISIBLE);
                tomorrow_weather_rl.setVisibility(View.GONE);
            }
            //整体Title点击切换
            today_recommend.setClickable(false);
            tomorrow_recommend_rl.setClickable(true);
        }
        else {
            //点击明天推荐tag，设置今天推荐为次要
            today_recommend_left_arrow.setVisibility(View.VISIBLE);
            today_recommend_txt.setTextSize(11.33f);
            today_recommend_txt.setTextColor(0xff999999);
            tomorrow_recommend_right_arrow.setVisibility(View.GONE);
            tomorrow_recommend_txt.setTextSize(18f);
            tomorrow_recommend_txt.setTextColor(0xff333333);
            //天气DOM切换为明天的
            if (isWeatherDataGetedFlag) {
                today_weather_rl.setVisibility(View.GONE);
                tomorrow_weather_rl.setVisibility(View.VISIBLE);
            }
            today_recommend.setClickable(true);
            tomorrow_recommend_rl.setClickable(false);
        }
    }

    //重置4个叭之后的动画状态
    private void initRecommandAnimationStatusBefore() {
        //先全部重置成隐藏
        recommend_1.setVisibility(View.GONE);
        recommend_2.setVisibility(View.GONE);
        recommend_1_below.setVisibility(View.GONE);
        recommend_2_below.setVisibility(View.GONE);
        tomorrow_recommend_1.setVisibility(View.GONE);
        tomorrow_recommend_2.setVisibility(View.GONE);
        tomorrow_recommend_1_below.setVisibility(View.GONE);
        tomorrow_recommend_2_below.setVisibility(View.GONE);
        //之后再显示有的卡片
        if (todayRecommandNum >= 1) {
            recommend_1.setVisibility(View.VISIBLE);
        }
        if (todayRecommandNum >= 2) {
            recommend_2.setVisibility(View.VISIBLE);
        }
        if (tomorrowRecommandNum >= 1) {
            tomorrow_recommend_1.setVisibility(View.VISIBLE);
        }
        if (tomorrowRecommandNum >= 2) {
            tomorrow_recommend_2.setVisibility(View.VISIBLE);
        }

        // Drop animations left attached by an earlier flip, so a reset face carries no half-played
        // animation.
        recommend_1.setAnimation(null);
        recommend_1_below.setAnimation(null);
        recommend_2.setAnimation(null);
        recommend_2_below.setAnimation(null);
        tomorrow_recommend_1.setAnimation(null);
        tomorrow_recommend_1_below.setAnimation(null);
        tomorrow_recommend_2.setAnimation(null);
        tomorrow_recommend_2_below.setAnimation(null);

        // Every face is made clickable again, whatever state a previous run left it in.
        recommend_1.setClickable(true);
        recommend_1_below.setClickable(true);
        recommend_2.setClickable(true);
        recommend_2_below.setClickable(true);
        tomorrow_recommend_1.setClickable(true);
        tomorrow_recommend_1_below.setClickable(true);
        tomorrow_recommend_2.setClickable(true);
        tomorrow_recommend_2_below.setClickable(true);
    }

    /**
     * animation0 squashes a face vertically to nothing, with x going from 1 to 0.97 and y from 1
     * to 0. The pivot is at 50% of the parent's width and 45% of its height; animation1 is the
     * exact reverse. Each card has its own pair, so its end listener only swaps that card's faces.
     */
    private ScaleAnimation today_animation0ForPage1 = new ScaleAnimation(
            1.0f, 0.97f,
            1.0f, 0.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation today_animation1ForPage1 = new ScaleAnimation(
            0.97f, 1.0f,
            0.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);

    private ScaleAnimation today_animation0ForPage2 = new ScaleAnimation(
            1.0f, 0.97f,
            1.0f, 0.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation today_animation1ForPage2 = new ScaleAnimation(
            0.97f, 1.0f,
            0.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);

    private ScaleAnimation tomorrow_animation0ForPage1 = new ScaleAnimation(
            1.0f, 0.97f,
            1.0f, 0.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation tomorrow_animation1ForPage1 = new ScaleAnimation(
            0.97f, 1.0f,
            0.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);

    private ScaleAnimation tomorrow_animation0ForPage2 = new ScaleAnimation(
            1.0f, 0.97f,
            1.0f, 0.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);
    private ScaleAnimation tomorrow_animation1ForPage2 = new ScaleAnimation(
            0.97f, 1.0f,
            0.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.45f);

    private boolean isWeatherDataGetedFlag = false;

    /**
     * Click logs share the page fields of the exposure log but use the event o_ddt_home_rec_click.
     * kwd carries the tapped element, 卡片 for the card body or 更多 for the more link, and pos is the
     * card's 1-based slot.
     */
    private void clickTodayCard1Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "今日推荐");

        String type = "";
        if ("1".equals(today_card_1_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(today_card_1_info.getType())) {
            type = "美食";
        }
        map.put("type", type);

        map.put("kwd", clickElement);
        map.put("pos", 1);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击今日推荐卡片1的“" + clickElement + "”");
    }

    private void clickTodayCard2Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "今日推荐");
        String type = "";
        if ("1".equals(today_card_2_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(today_card_2_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 2);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击今日推荐卡片2的“" + clickElement + "”");
    }

    private void clickTomorrowCard1Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "明日推荐");
        String type="";
        if ("1".equals(tomorrow_card_1_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(tomorrow_card_1_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 1);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击明日推荐卡片1的“" + clickElement + "”");
    }

    private void clickTomorrowCard2Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "明日推荐");
        String type = "";
        if ("1".equals(tomorrow_card_2_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(tomorrow_card_2_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 2);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击明日推荐卡片2的“" + clickElement + "”");
    }

    /**
     * Set once a tomorrow card's delayed exposure check has been queued, which keeps later calls
     * from queuing it again.
     */
    private boolean tomorrow_recommand_card_1_has_exposured = false;
    private boolean tomorrow_recommand_card_2_has_exposured = false;

    /**
     * These start as empty Topic objects rather than null, so getType can be called in the log
     * methods before real card data is set.
     */
    private Topic today_card_1_info = new Topic();
    private Topic today_card_2_info = new Topic();
    private Topic tomorrow_card_1_info = new Topic();
    private Topic tomorrow_card_2_info = new Topic();
    private ArrayList<String> tomorrow_card_1_show_tags = new ArrayList<>();
    private ArrayList<String> tomorrow_card_2_show_tags = new ArrayList<>();

    private RelativeLayout recommend_1;
    private RelativeLayout recommend_2;
    private RelativeLayout tomorrow_recommend_1;
    private RelativeLayout tomorrow_recommend_2;

    private TextView recommend_1_sub1_more;
    private TextView recommend_2_sub1_more;
    private TextView tomorrow_recommend_1_sub1_more;
    private TextView tomorrow_recommend_2_sub1_more;

    /**
     * assistance to manager the recommand click animate
     */
    private void initClickAnimationConfig() {

        //卡片点击事件
        recommend_1.clearAnimation();
        recommend_2.clearAnimation();
        tomorrow_recommend_1.clearAnimation();
        tomorrow_recommend_2.clearAnimation();

        today_animation0ForPage1.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            // The same shrink animation is played on whichever face is showing, so the front's
            // visibility decides the direction. If the front is visible, the card flips to the
            // below face; otherwise it flips back to the front. The newly shown face then grows in
            // with the matching animation1.
            @Override
            public void onAnimationEnd(Animation animation) {
                if(recommend_1.getVisibility() == View.VISIBLE){
                    recommend_1.setAnimation(null);
                    recommend_1.setVisibility(View.GONE);
                    recommend_1_below.setVisibility(View.VISIBLE);
                    recommend_1_below.startAnimation(today_animation1ForPage1);
                }else{
                    recommend_1_below.setAnimation(null);
                    recommend_1.setVisibility(View.VISIBLE);
                    recommend_1_below.setVisibility(View.GONE);
                    recommend_1.startAnimation(today_animation1ForPage1);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The card body and its 更多 link run the same flip and differ only in the logged kwd.
        recommend_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_1_reverse();
                clickTodayCard1Maidian("卡片");
            }
        });

        recommend_1_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_1_reverse();
                clickTodayCard1Maidian("更多");
            }
        });

        today_animation0ForPage2.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(recommend_2.getVisibility() == View.VISIBLE){
                    recommend_2.setAnimation(null);
                    recommend_2.setVisibility(View.GONE);
                    recommend_2_below.setVisibility(View.VISIBLE);
                    recommend_2_below.startAnimation(today_animation1ForPage2);
                }else{
                    recommend_2_below.setAnimation(null);
                    recommend_2.setVisibility(View.VISIBLE);
                    recommend_2_below.setVisibility(View.GONE);
                    recommend_2.startAnimation(today_animation1ForPage2);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recommend_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_2_reverse();
                clickTodayCard2Maidian("卡片");
            }
        });
        recommend_2_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_2_reverse();
                clickTodayCard2Maidian("更多");
            }
        });

        tomorrow_animation0ForPage1.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(tomorrow_recommend_1.getVisibility() == View.VISIBLE){
                    tomorrow_recommend_1.setAnimation(null);
                    tomorrow_recommend_1.setVisibility(View.GONE);
                    tomorrow_recommend_1_below.setVisibility(View.VISIBLE);
                    tomorrow_recommend_1_below.startAnimation(tomorrow_animation1ForPage1);
                }else{
                    tomorrow_recommend_1_below.setAnimation(null);
                    tomorrow_recommend_1.setVisibility(View.VISIBLE);
                    tomorrow_recommend_1_below.setVisibility(View.GONE);
                    tomorrow_recommend_1.startAnimation(tomorrow_animation1ForPage1);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tomorrow_recommend_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_1_reverse();
                clickTomorrowCard1Maidian("卡片");
            }
        });

        tomorrow_recommend_1_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_1_reverse();
                clickTomorrowCard1Maidian("更多");
            }
        });

        tomorrow_animation0ForPage2.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(tomorrow_recommend_2.getVisibility() == View.VISIBLE){
                    tomorrow_recommend_2.setAnimation(null);
                    tomorrow_recommend_2.setVisibility(View.GONE);
                    tomorrow_recommend_2_below.setVisibility(View.VISIBLE);
                    tomorrow_recommend_2_below.startAnimation(tomorrow_animation1ForPage2);
                }else{
                    tomorrow_recommend_2_below.setAnimation(null);
                    tomorrow_recommend_2.setVisibility(View.VISIBLE);
                    tomorrow_recommend_2_below.setVisibility(View.GONE);
                    tomorrow_recommend_2.startAnimation(tomorrow_animation1ForPage2);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tomorrow_recommend_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_2_reverse();
                clickTomorrowCard2Maidian("卡片");
            }
        });

        tomorrow_recommend_2_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_2_reverse();
                clickTomorrowCard2Maidian("更多");
            }
        });
    }

}

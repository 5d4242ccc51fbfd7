/*
 * Group chat screen for a logged-in member. Without a login it only asks the login module, over
 * the Bus, to start the login flow. With a login it binds the guide badge views and reads the
 * group id, business type, origin and a shared message from the intent. It then attaches or reuses
 * the group chat fragment and requests the group's guide. The guide response decides whether the
 * badge shows, its label, the tip width and the avatar. Tapping the badge opens the guide's chat
 * or page, and a long press puts an @mention into the fragment. As the fragment's MoveGuideImg,
 * onMoveImg repositions the badge. While resumed, the static MessageReceiver.id holds this group's
 * id.
 */
package ctrip.android.tour.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.BaseActivity;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.fragment.CTGroupChatFragment;
import ctrip.android.tour.im.callback.MoveGuideImg;
import ctrip.android.tour.im.model.GroupGuide;
import ctrip.android.tour.im.receiver.MessageReceiver;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.cache.TourSharedPreferencesUtil;
import ctrip.android.tour.im.widget.RoundImageView;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImGetGroupGuideSend;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;

public class CTGroupChatActivity extends BaseActivity implements MoveGuideImg {
    private CTGroupChatFragment ctGroupChatFragment;
    private RoundImageView cttour_chat_guideImg;
    private TextView cttour_chat_guidetxt;
    private TextView cttour_chat_guideclose;
    private TextView cttour_chat_guidemarktxt;
    private RelativeLayout cttour_chat_guidelayout;
    private RelativeLayout cttour_chat_group_guidelayout;
    private FragmentTransaction fragmentTransaction;
    private String gid = "";
    private GroupGuide groupGuide;
    private String UrlGuide;
    /**
     * Set only by the guide response. 0 hides the badge, 1 makes a tap open a single chat, and 2
     * makes a tap open the guide's URL or user page. Until the response arrives the value is 0, so
     * taps do nothing.
     */
    private int IdentityType;
    private String GuideUid;
    private CTChatMessage sendMessage;
    private String comefrom = "";
    private int bizTypeInt;//业务线
    private CTChatGroupMember ctChatGroupMember;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_activity_ctgroup_chat);
        // When no member is logged in, no views are bound, no fragment is added and no guide is
        // requested, so every listener and guide field stays unset.
        if(!CtripLoginManager.isMemberLogin()){
            Bus.callData(this, "login/setLoginEntranceForLogin");
            Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock",null, this, false,1);
        }else {
            // initData must run first, because goToCTGroupChatFragment packs gid, bizTypeInt and
            // sendMessage into the fragment's arguments.
            initData();
            ctGroupChatFragment = (CTGroupChatFragment) getSupportFragmentManager().findFragmentById(R.id.cttour_chat_ctgroupchat__fragment);
            if (ctGroupChatFragment == null) {
                goToCTGroupChatFragment();
            } else {
                // A restored fragment is a new instance, so the activity re-registers itself as
                // that fragment's MoveGuideImg.
                ctGroupChatFragment.setMoveGuideImg(this);
            }
            getVtmImGetGroupGuide();
        }
    }

    private void initStatusBarState(){
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    private void initData(){
        cttour_chat_guideImg = (RoundImageView) findViewById(R.id.cttour_chat_guideimg);
        cttour_chat_group_guidelayout = (RelativeLayout) findViewById(R.id.cttour_chat_group_guidelayout);
        cttour_chat_guidetxt = (TextView) findViewById(R.id.cttour_chat_guidetxt);
        cttour_chat_guideclose = (TextView) findViewById(R.id.cttour_chat_guideclose);
        cttour_chat_guidemarktxt = (TextView) findViewById(R.id.cttour_chat_guidemarktxt);
        cttour_chat_guidelayout = (RelativeLayout) findViewById(R.id.cttour_chat_guidelayout);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        // A missing extra and an explicit 0 both end up as 1001; any other value, e.g. 1002, is
        // kept.
        bizTypeInt = intent.getIntExtra("bizType",1001);
        if(bizTypeInt == 0){
            bizTypeInt = 1001;
        }
        comefrom = intent.getStringExtra("comefrom");
        sendMessage = intent.getParcelableExtra("chat_message_share");
        cttour_chat_guideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IdentityType == 1){
                    Intent intent = new Intent(CTGroupChatActivity.this, CTSingleChatActivity.class);
                    intent.putExtra("uid", GuideUid);
                    intent.putExtra("bizType", bizTypeInt);
                    startActivity(intent);
                }else if(IdentityType == 2){
                    // The guide's own URL is preferred. Without one, the user chat page is opened
                    // with the business type passed as a string.
                    if(!TextUtils.isEmpty(UrlGuide)){
                        CtripH5Manager.openUrl(CTGroupChatActivity.this, UrlGuide, null);
                    }else {
                        ChatJumpToH5Util.jumpUserChatPage(CTGroupChatActivity.this, GuideUid, bizTypeInt + "","other");
                    }
                }
            }
        });
        cttour_chat_guideImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(ctGroupChatFragment != null&&groupGuide!=null){
                    // The member lookup is cached in ctChatGroupMember, which the guide callback
                    // also fills, so repeated long presses reuse it.
                    if(ctChatGroupMember==null){
                        ctChatGroupMember = CommonUtils.getGroupMember(gid, groupGuide.getGuideUid());
                    }
                    // The mention text is the member's nickname. If the nickname is empty or the
                    // member is not found, the encrypted guide uid is used instead; the raw uid is
                    // always the second argument.
                    if(ctChatGroupMember!=null) {
                        String tempContent = ctChatGroupMember.getNick();
                        if (TextUtils.isEmpty(tempContent)) {
                            tempContent = ChatCommonFunction.encryptUID(groupGuide.getGuideUid());
                        }
                        ctGroupChatFragment.setGuideAtEdit(tempContent, groupGuide.getGuideUid());
                    }else {
                        String appUID = ChatCommonFunction.encryptUID(groupGuide.getGuideUid());
                        ctGroupChatFragment.setGuideAtEdit(appUID, groupGuide.getGuideUid());
                    }
                }
                // The trace is logged on every long press, even before the guide loads. Returning
                // true consumes the event, so no click follows the long press.
                CtripActionLogUtil.logTrace("wei_grpchat_clickhead_app",null);
                return true;
            }
        });

        cttour_chat_guideclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under the login uid plus "_cttour_chat_guide". The guide callback
                // reads that key, so the tip stays hidden for this user on later visits.
                TourSharedPreferencesUtil.put(CTGroupChatActivity.this, ChatLoginUtil.getLoginUid() + "_cttour_chat_guide", true);
                cttour_chat_group_guidelayout.setVisibility(View.GONE);
            }
        });

    }

    //群聊Fragment
    private void goToCTGroupChatFragment() {
        ctGroupChatFragment = new CTGroupChatFragment();
        // The callback is registered before the fragment is added, so it is in place from the
        // fragment's first lifecycle step.
        ctGroupChatFragment.setMoveGuideImg(this);
        Bundle bundle = new Bundle();
        // The group id goes under both "chatId" and "gid", and the business type as both an int
        // ("chatBizType") and a string ("bizType").
        bundle.putString("chatId",gid);
        bundle.putParcelable("chatMessage",sendMessage);
        bundle.putString("chatFrom","back");
        bundle.putInt("chatBizType",bizTypeInt);
        bundle.putString("chatHomeURL","");
        bundle.putString("comefrom",comefrom);
        bundle.putString("gid",gid);
        bundle.putString("bizType","" + bizTypeInt);
        ctGroupChatFragment.setArguments(bundle);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.cttour_chat_ctgroupchat__fragment, ctGroupChatFragment).commitAllowingStateLoss();
    }


    private void getVtmImGetGroupGuide(){
        VtmImGetGroupGuideSend vtmImGetGroupGuideSend = VtmImGetGroupGuideSend.getInstance(gid);
        vtmImGetGroupGuideSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean sendStatus, Object object) {
                // On failure nothing is updated and the badge keeps its layout default.
                if(sendStatus == true){
                    groupGuide = (GroupGuide)object;
                    UrlGuide = groupGuide.getUrl();
                    IdentityType = groupGuide.getIdentityType();
                    GuideUid = groupGuide.getGuideUid();
                    if(IdentityType != 0){
                        // View changes from the send callback are posted through runOnUiThread so
                        // they happen on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cttour_chat_guidelayout.setVisibility(View.VISIBLE);
                                boolean guidelayoutFlag = (Boolean) TourSharedPreferencesUtil.get(CTGroupChatActivity.this, ChatLoginUtil.getLoginUid() + "_cttour_chat_guide", false);
                                // True means the user closed the tip earlier, so only the badge is
                                // shown.
                                if(guidelayoutFlag){
                                    cttour_chat_group_guidelayout.setVisibility(View.GONE);
                                }else {
                                    cttour_chat_group_guidelayout.setVisibility(View.VISIBLE);
                                }
                                String tips = "";
                                // The tip width follows the screen width. For a 1080 px screen,
                                // type 1 gives 1080/2 = 540 px, and any other type gives 1080*4/5
                                // = 864 px.
                                int screenW = cttour_chat_group_guidelayout.getContext().getResources().getDisplayMetrics().widthPixels;
                                ViewGroup.LayoutParams layoutParams = cttour_chat_group_guidelayout.getLayoutParams();
                                if(IdentityType == 1){
                                    tips = "长按可以@领队哦";
                                    layoutParams.width = screenW/2;
                                    cttour_chat_guidemarktxt.setText("问领队");
                                }else {
                                    tips = "点击进入向导主页，长按可以@向导哦";
                                    layoutParams.width = screenW*4/5;
                                    cttour_chat_guidemarktxt.setText("问向导");
                                }

                                cttour_chat_group_guidelayout.setLayoutParams(layoutParams);
                                cttour_chat_guidetxt.setText(tips);
                                // Refreshes the member used by the long-press mention and supplies
                                // the avatar URL. Without a member the badge keeps its default
                                // image.
                                ctChatGroupMember = CommonUtils.getGroupMember(gid,GuideUid);
                                if(ctChatGroupMember!=null){
                                    String headImgurl = ctChatGroupMember.getPortraitUrl();
                                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                                    // The same placeholder drawable covers loading, an empty URL
                                    // and a failed load. Images are cached in memory and on disk
                                    // and decoded as RGB_565.
                                    DisplayImageOptions options = builder.showStubImage(R.drawable.cttour_chat_group_guideimg)
                                            .showImageForEmptyUri(R.drawable.cttour_chat_group_guideimg)
                                            .showImageOnFail(R.drawable.cttour_chat_group_guideimg)
                                            .cacheInMemory(true)
                                            .cacheOnDisc(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .build();

                                    ImageLoader.getInstance().displayImage(headImgurl, cttour_chat_guideImg, builder.build());
                                }

                            }
                        });
                    }

                }

            }
        });
    }

    @Override
    public void onDestroy() {
        if(ctGroupChatFragment!=null){
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(ctGroupChatFragment).commitAllowingStateLoss();
            ctGroupChatFragment = null;
        }
        super.onDestroy();
        // Clearing the id here as well as in onPause leaves no stale group id behind when the
        // activity ends.
        MessageReceiver.id = "";
    }



    /**
     * Bottom margins depend on what the chat panel shows. With the image view and the sound view
     * shown, they are 300/325 dp; with only the image view, 150/175 dp; without the image view,
     * 450/475 dp. The tip always sits 25 dp above the badge and 40 dp further left (55 vs 15 dp
     * right margin).
     */
    @Override
    public void onMoveImg(boolean isshowSoundView,boolean isshowImgView) {
        ViewGroup.LayoutParams guidelayoutParams = cttour_chat_guidelayout.getLayoutParams();
        // The FrameLayout.LayoutParams copy keeps only the width and height, so gravity and the
        // margins set below replace any earlier values.
        FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams(guidelayoutParams);
        ViewGroup.LayoutParams grouplayoutParams = cttour_chat_group_guidelayout.getLayoutParams();
        FrameLayout.LayoutParams groupParams = new FrameLayout.LayoutParams(grouplayoutParams);
        if(isshowImgView==true){
            if(isshowSoundView==true){
                guideParams.bottomMargin = CommonUtil.dp2px(this, 300);
                groupParams.bottomMargin = CommonUtil.dp2px(this, 325);
            }else {
                guideParams.bottomMargin = CommonUtil.dp2px(this, 150);
                groupParams.bottomMargin = CommonUtil.dp2px(this, 175);
            }
        }else {
            guideParams.bottomMargin = CommonUtil.dp2px(this, 450);
            groupParams.bottomMargin = CommonUtil.dp2px(this, 475);
        }

        guideParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        guideParams.rightMargin = CommonUtil.dp2px(this, 15);
        cttour_chat_guidelayout.setLayoutParams(guideParams);

        groupParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        groupParams.rightMargin = CommonUtil.dp2px(this, 55);
        cttour_chat_group_guidelayout.setLayoutParams(groupParams);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this group's id in the static MessageReceiver.id only while the screen is in
        // the foreground; onPause resets it to "".
        MessageReceiver.id = gid;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageReceiver.id = "";
    }
}

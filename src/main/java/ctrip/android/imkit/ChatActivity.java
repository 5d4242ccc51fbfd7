/*
 * Single host activity for the chat pages. The static start methods pack the target page into an
 * Intent as a PAGE ordinal, together with extras for that page. Once the member is logged in,
 * onCreate turns those extras into one fragment and adds it. The BackHandlerInterface callbacks
 * setCurrentFragment and removeCurrentFragment keep the visible fragment in currentFragment and
 * the earlier ones in a stack. Back presses unwind that stack until the activity finishes, and the
 * volume keys are routed to the chat audio player.
 */
package ctrip.android.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.contract.BackHandlerInterface;
import ctrip.android.imkit.fragment.BaseFragment;
import ctrip.android.imkit.fragment.BizChatListFragment;
import ctrip.android.imkit.fragment.BizGroupChatFragment;
import ctrip.android.imkit.fragment.BizSingleChatFragment;
import ctrip.android.imkit.fragment.CarSingleChatFragment;
import ctrip.android.imkit.fragment.ChatSettingFragment;
import ctrip.android.imkit.fragment.GroupChatSettingFragment;
import ctrip.android.imkit.fragment.ShareListFragment;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.FragmentExChangeManager;
import ctrip.android.imkit.manager.LoginInOrOutManager;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.LogUtil;

import java.util.Stack;

public class ChatActivity extends BaseActivity implements BackHandlerInterface {

    /**
     * Pages travel in intents by ordinal, and onCreate maps them back with PAGE.values(), so
     * reordering or inserting constants changes which page an already built intent opens.
     */
    public enum PAGE {
        LIST, SINGLE_CHAT, GROUP_CHAT, CHAT_SETTING, GROUP_CHAT_SETTING, SHARE_LIST
    }

    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_GOTO_PAGE = "goto_page";
    protected BaseFragment currentFragment;
    /**
     * Holds the fragments shown before currentFragment, most recent on top; when it is empty,
     * removing the current fragment finishes the activity.
     */
    private Stack<BaseFragment> fragmentsStacks = new Stack<>();


    /**
     * Opens a page without chat extras, so onCreate reads chatBizType as 0 and the chat fragments
     * get no chatId; LoginInOrOutManager is asked to log in after the start call.
     */
    public static void start(Activity context, PAGE page) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_GOTO_PAGE, page.ordinal());
        context.startActivity(intent);
        LoginInOrOutManager.getInstance().doLoginIn(null);
    }

    public static void startChatDetail(Activity activity, String receiverUid, int bizType, ConversationType conversationType, boolean isFromBu) {
        Context context = activity;
        Intent intent;
        // Without an activity the application context starts the screen, which Android only allows
        // together with FLAG_ACTIVITY_NEW_TASK.
        if (context == null) {
            context = CtripBaseApplication.getInstance();
            intent = new Intent(context, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(context, ChatActivity.class);
        }
        // Only ConversationType.chat opens a single chat; every other type opens the group chat
        // page.
        intent.putExtra(EXTRA_GOTO_PAGE, conversationType == ConversationType.chat ? PAGE.SINGLE_CHAT.ordinal() : PAGE.GROUP_CHAT.ordinal());
        // onCreate hands this whole bundle to the chat fragment's newInstance, and chatBizType
        // also decides which single chat fragment is built.
        Bundle bundle = new Bundle();
        bundle.putString("chatId", receiverUid);
        bundle.putParcelable("chatMessage", null);
        bundle.putString("chatFrom", "");
        bundle.putInt("chatBizType", bizType);
        bundle.putString("chatHomeURL", "");
        bundle.putBoolean("fromBu", isFromBu);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument version, with fromBu set to false.
     */
    public static void startChatDetail(Activity activity, String receiverUid, int bizType, ConversationType conversationType) {
        startChatDetail(activity, receiverUid, bizType, conversationType, false);
    }

    /**
     * Unlike the other overloads, activity has no null fallback, and from and homeUrl are passed
     * through instead of empty strings.
     */
    public static void startChatDetail(Activity activity, String receiverUid, ConversationType conversationType,
                                       String from, String homeUrl, int bizType) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_GOTO_PAGE, conversationType == ConversationType.chat ? PAGE.SINGLE_CHAT.ordinal() : PAGE.GROUP_CHAT.ordinal());
        Bundle bundle = new Bundle();
        bundle.putString("chatId", receiverUid);
        bundle.putParcelable("chatMessage", null);
        bundle.putString("chatFrom", from);
        bundle.putInt("chatBizType", bizType);
        bundle.putString("chatHomeURL", homeUrl);
        bundle.putBoolean("fromBu", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The share model travels as four separate string extras, and onCreate rebuilds a CTShareModel
     * from them for the SHARE_LIST page.
     */
    public static void startShareActivity(Context context, CTShareModel shareModel) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_GOTO_PAGE, PAGE.SHARE_LIST.ordinal());
        intent.putExtra("im_share_title", shareModel.getTitle());
        intent.putExtra("im_share_content", shareModel.getMessage());
        intent.putExtra("im_share_image_url", shareModel.getImageUrl());
        intent.putExtra("im_share_webpage_url", shareModel.getWebpageUrl());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("imkit activity create start");
        initStatusBarState();
        // When no member is logged in, the login flow is started through the bus and no fragment
        // is added in this call.
        if (!CtripLoginManager.isMemberLogin()) {
            Bus.callData(this, "login/setLoginEntranceForLogin");
            Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null,
                    this, false,
                    1);
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            imLoginIn(this.getApplicationContext());
            updateUserInfo();
            // A missing page extra defaults to 0, which is LIST, and an ordinal outside 0 to 5
            // throws ArrayIndexOutOfBoundsException; for example PAGE.GROUP_CHAT.ordinal() is 2,
            // which maps back to GROUP_CHAT.
            PAGE page = PAGE.values()[intent.getIntExtra(EXTRA_GOTO_PAGE, 0)];
            int bizType = intent.getIntExtra("chatBizType", 0);
            // Java needs the variable definitely assigned after a switch that has no default
            // branch, even though every PAGE constant has its own case.
            BaseFragment fragment = new BizChatListFragment();
            switch (page) {
                case LIST:
                    fragment = new BizChatListFragment();
                    break;
                case SINGLE_CHAT:
                    // bizType 108 selects CarSingleChatFragment; any other value, including the
                    // default 0, gets BizSingleChatFragment.
                    if (bizType == 108) {
                        fragment = CarSingleChatFragment.newInstance(intent.getExtras());
                    } else {
                        fragment = BizSingleChatFragment.newInstance(intent.getExtras());
                    }
                    break;
                case GROUP_CHAT:
                    fragment = BizGroupChatFragment.newInstance(intent.getExtras());
                    break;
                case CHAT_SETTING:
                    fragment = ChatSettingFragment.newInstance("m00000000");
                    break;
                case GROUP_CHAT_SETTING:
                    fragment = GroupChatSettingFragment.newInstance("182718139090337800");
                    break;
                case SHARE_LIST:
                    String title = intent.getStringExtra("im_share_title");
                    String messsage = intent.getStringExtra("im_share_content");
                    String imageUrl = intent.getStringExtra("im_share_image_url");
                    String webUrl = intent.getStringExtra("im_share_webpage_url");
                    // The constructor takes title, message, webpage URL and then image URL, an
                    // order that differs from the order the extras are read.
                    CTShareModel temp = new CTShareModel(title, messsage, webUrl, imageUrl);
                    fragment = ShareListFragment.newInstance(ShareListFragment.ShareType.SHARE, temp, null);
                    break;
            }
            addFragment(fragment);
            LogUtil.e("imkit activity create end");
        }
    }

    private void initStatusBarState() {
        // The translucent status bar flag exists from KitKat on, so older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("imkit activity resume end");
    }

    /**
     * 设置
     */
    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        // Ignores the fragment if it is already current or already stacked, and otherwise pushes
        // the old current fragment. Trace: current A, set B gives stack [A] and current B; set C
        // gives [A, B] and current C; setting A again changes nothing because A is stacked.
        if (this.currentFragment == currentFragment) {
            return;
        }
        if (fragmentsStacks.contains(currentFragment)) {
            return;
        }
        if (this.currentFragment != null) {
            fragmentsStacks.push(this.currentFragment);
        }
        this.currentFragment = currentFragment;
    }

    /**
     * With an empty stack the activity finishes, and the given fragment is neither popped nor
     * removed. Otherwise the previous fragment is restored only if the given one is current, and
     * the given one is removed from the fragment manager when removeFragment is true. Trace: stack
     * [A, B] with current C, removing C gives current B and stack [A].
     */
    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean removeFragment) {
        if (fragmentsStacks.size() == 0) {
            finish();
        } else {
            if (this.currentFragment == currentFragment) {
                this.currentFragment = fragmentsStacks.isEmpty() ? null : fragmentsStacks.pop();
            }
            if (removeFragment) {
                FragmentExChangeManager.removeFragment(getSupportFragmentManager(), currentFragment);
            }
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance at back; false means it did not consume it,
        // so it is popped and removed, which finishes the activity when nothing is stacked.
        if (currentFragment == null) {
            super.onBackPressed();
        } else if (!currentFragment.onBackPressed()) {
            removeCurrentFragment(currentFragment, true);
        }
    }


    private void updateUserInfo() {
        ChatUserManager.instance().updateLoginUserInfo();
    }

    private void imLoginIn(Context context) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtil.e("------onContextItemSelected");
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed so the fragments see it; the volume keys adjust the
        // chat player and return true, so super.onKeyDown does not handle them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                CTChatPlayerManager.getInstance(this).raiseVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CTChatPlayerManager.getInstance(this).lowerVolume();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendClearBroadCast() {
        Intent clearIntent = new Intent("com.ctrip.messagebox.clear");
        sendBroadcast(clearIntent);
    }
}

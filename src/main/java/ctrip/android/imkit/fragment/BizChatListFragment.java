/*
 * Chat list fragment whose feature switches follow CTChatSDKConfig.isMainApp, and which may show a
 * nickname suggestion guide. After the activity is created, and only when needNickRecommend
 * allows, it requests recommended nicknames and logs both the request and its ok or fail result.
 * On success the guide stub is inflated on the UI thread and filled with the names. After that,
 * back presses go to the guide first.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import ctrip.android.imkit.R;
import ctrip.android.imkit.service.IMKitServiceManager;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.widget.ChatNickSettingLayout;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.utils.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BizChatListFragment extends ChatListFragment {

    private ChatNickSettingLayout mNickGuide;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needNickRecommend()) {
            CtripActionLogUtil.logCode("get_random_nickname");
            // Asks for 30 names. The view work is posted to the UI thread through ThreadUtils, and
            // logging stays in the callback.
            IMKitServiceManager.getRecNickName(30, new CTChatResultCallBack<ArrayList<String>>() {
                @Override
                public void onResult(CTChatResultCallBack.ErrorCode errorCode, final ArrayList<String> names, Exception e) {
                    Map<String , Object> map = new HashMap<>();
                    // Success needs the SUCCESS code and a non-empty list. A null or empty list is
                    // logged as fail, just like an error.
                    if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS && names != null && names.size() > 0) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // ViewStub removes itself when inflated, so this null check skips
                                // inflation once the stub can no longer be found.
                                ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.chat_list_nick_guide);
                                if (viewStub != null) {
                                    viewStub.inflate();
                                    mNickGuide = $(mRootView, R.id.nick_guide_shadow);
                                    if (mNickGuide != null) {
                                        mNickGuide.showNickGuideUI(names);
                                    }
                                }
                            }
                        });
                        // The ok result is logged at once, before the posted UI work has run.
                        map.put("result" , "ok");
                        CtripActionLogUtil.logCode("get_random_nickname_res" , map);
                    } else {
                        map.put("result" , "fail");
                        CtripActionLogUtil.logCode("get_random_nickname_res" , map);
                    }
                }
            });
        }
    }

    @Override
    public boolean needMessageList() {
        return CTChatSDKConfig.isMainApp();
    }

    @Override
    public boolean needOPStatus() {
        return CTChatSDKConfig.isMainApp();
    }

    @Override
    protected boolean needNickRecommend() {
        // Needs both a main-app build and the guide's own needShow check.
        return CTChatSDKConfig.isMainApp() && ChatNickSettingLayout.needShow();
    }

    @Override
    public boolean onBackPressed() {
        // mNickGuide stays null until the guide is inflated. Until then, and whenever the guide
        // does not handle back, the parent decides.
        if (mNickGuide != null && mNickGuide.back()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}

/*
 * Customizes the inherited chat list screen. It finishes the host activity when no member is
 * logged in. It shows the back control only when the "back" argument asks for it. It turns a tap
 * on a row into a launch of either the group chat or the one-to-one chat activity. The arguments
 * are read in onActivityCreated, after the superclass version has run, and that step sets the
 * visibility of the inherited back view.
 */
package ctrip.android.tour.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.fragment.ChatListFragment;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.business.chat.CTChatClientProxy;

public class CTChatListFragment extends ChatListFragment {
    private String backStr = "";
    private boolean isLogining = false;
    private boolean isLogin = false;
    private int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login check runs once, at creation; finishing the activity does not stop this method
        // from returning normally.
        if (!CtripLoginManager.isMemberLogin())
            getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registration happens only when the fragment becomes visible (hidden is false); becoming
        // hidden registers nothing here.
        if (!hidden) {
            EventBusManager.register(this);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            backStr = bundle.getString("back", "");
        }
        // The back view shows only when the argument is exactly "back"; a missing bundle or key
        // leaves backStr as "" and hides it.
        if (!TextUtils.isEmpty(backStr) && backStr.equals("back")) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }
    }

    @Override
    public void gotoChatDetail(View view, final ChatListModel model) {
        // a swiped item that is still open only gets closed
        if (closeSwipeItems()) {
            return;
        }
        if (model == null) {
            return;
        }
        // Taps are dropped while isLogining is true.
        if (isLogining) {
            return;
        }
        // The red dot is removed before the type is checked, so a row whose type is neither
        // "groupchat" nor "chat" still loses its dot even though nothing opens.
        removeRedDot(view, model);
        String type = model.getType();
        // The partner id goes to the group screen under "gid" and to the single chat screen under
        // "uid".
        if ("groupchat".equals(type)) {
            Intent intent = new Intent(getActivity(), CTGroupChatActivity.class);
            String partnerId = model.getPartnerId();
            intent.putExtra("gid", partnerId);
            startActivity(intent);
        } else if ("chat".equals(type)) {
            // User info is looked up through the "ct_chat" client proxy; when it is null the
            // bizType extra is simply left out.
            CTChatUserInfo ctUserInfo = CTChatClientProxy.getInstance("ct_chat").getUserInfo(model.getPartnerId());
            Intent intent = new Intent(getActivity(), CTSingleChatActivity.class);
            String partnerId = model.getPartnerId();
            intent.putExtra("uid", partnerId);
            if (ctUserInfo != null) {
                intent.putExtra("bizType", ctUserInfo.getBizType());
            }
            intent.putExtra("event_id", "event_id");
            startActivity(intent);
        }
    }
}

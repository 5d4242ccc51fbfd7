/*
 * Hosts the chat settings fragment for one group. Without a member login it only hands off to the
 * login flow through the Bus. With a login it reads the group id from the "GID" extra and adds a
 * CTChatSettingFragment carrying that id as "group_id", but only when the container is empty.
 */
package ctrip.android.tour.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.BaseActivity;
import ctrip.android.tour.R;
import ctrip.android.tour.fragment.CTChatSettingFragment;
import ctrip.base.core.bus.Bus;

public class CTGroupDetailSetActivity extends BaseActivity {
    private String gid;
    private FragmentTransaction fragmentTransaction;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_ctgroup_set);

        if(!CtripLoginManager.isMemberLogin()){
            Bus.callData(this, "login/setLoginEntranceForLogin");
            Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock",null, this, false,1);
        }else {
            initData();
            // Skipping the add when a fragment is already in the container keeps a recreated
            // activity from stacking a second settings fragment on the one the FragmentManager
            // restored.
            if (getSupportFragmentManager().findFragmentById(R.id.cttour_chat_ctgroupchatset__fragment) == null) {
                goToCTGroupChatFragment();
            }
        }

    }

    private void initData(){
        // The extra key here is upper-case "GID", unlike the "gid" key the group chat screen
        // reads.
        gid = getIntent().getStringExtra("GID");
    }

    private void initStatusBarState(){
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void goToCTGroupChatFragment() {
        CTChatSettingFragment ctChatSettingFragment = new CTChatSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id",gid);
        ctChatSettingFragment.setArguments(bundle);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the add go through even after the state has been saved; the
        // transaction may be lost if the activity is later restored.
        fragmentTransaction.add(R.id.cttour_chat_ctgroupchatset__fragment, ctChatSettingFragment).commitAllowingStateLoss();
    }
}

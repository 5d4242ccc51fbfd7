/*
 * Hosts the chat list fragment in the container cttour_chat_ctgroupchat__fragment. On a fresh
 * start it builds a CTChatListFragment with the argument "back" and adds it. After recreation it
 * takes the fragment the FragmentManager restored. onDestroy removes the fragment and drops the
 * reference.
 */
package ctrip.android.tour.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ctrip.android.imkit.BaseActivity;
import ctrip.android.tour.R;
import ctrip.android.tour.fragment.CTChatListFragment;

public class CTChatListActivity extends BaseActivity  {
    private String abResult;
    private CTChatListFragment ctChatListFragment;
    private FragmentTransaction fragmentTransaction;
    private RelativeLayout delete_conversation_progressBar;
    private boolean isLogin; //是否登录
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_activity_ctlist_chat);
        // A null bundle means a fresh start. Otherwise the FragmentManager has already re-added
        // the fragment, and adding another would stack a second copy in the same container.
        if (savedInstanceState == null) {
            goToCTGroupChatFragment();
        } else {
            ctChatListFragment = (CTChatListFragment) getSupportFragmentManager().findFragmentById(R.id.cttour_chat_ctgroupchat__fragment);
        }

    }



    private void initStatusBarState(){
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void goToCTGroupChatFragment() {
        ctChatListFragment = new CTChatListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("back","back");
        ctChatListFragment.setArguments(bundle);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the add go through even after the state has been saved, at
        // the cost that the transaction may not survive a later restore.
        fragmentTransaction.add(R.id.cttour_chat_ctgroupchat__fragment, ctChatListFragment).commitAllowingStateLoss();
    }



    @Override
    public void onDestroy() {
        // The guard covers the case where findFragmentById returned null on recreation.
        if(ctChatListFragment!=null){
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(ctChatListFragment).commitAllowingStateLoss();
            ctChatListFragment = null;
        }
        super.onDestroy();
    }


}

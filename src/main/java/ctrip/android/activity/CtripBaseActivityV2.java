package ctrip.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.util.CtripActionLogUtil;

/**
 * Base of the app's screens: registers itself as the current activity, keeps the tags of the
 * dialogs it shows, lets its fragments save their user records and routes the common options
 * menu and "go home" through the common bus module.
 */
public class CtripBaseActivityV2 extends FragmentActivity {
    /** Tags of the dialog fragments shown over this activity. */
    public ArrayList<String> dialogFragmentTags = new ArrayList<String>();
    /** The page code logged for this screen; subclasses set it. */
    protected String PageCode = "";
    protected String PageDescription = "";
    /** Whether the screen may be closed by dragging it sideways. */
    protected boolean isSlideSwitch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.callData(this, "common/base_setCurrentActivity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bus.callData(this, "common/base_setCurrentActivity", this);
        if (PageCode != null && PageCode.length() > 0) {
            CtripActionLogUtil.logPage(PageCode);
        }
    }

    @Override
    protected void onPause() {
        saveUserRecord();
        super.onPause();
    }

    /** Asks every fragment of the screen to save its user record. */
    public void saveUserRecord() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof CtripBaseFragmentV2) {
                ((CtripBaseFragmentV2) fragment).saveUserRecordFromActivity();
            }
        }
    }

    public void goHome(int asyncExcuteModel) {
        Bus.callData(this, "common/base_goHome", asyncExcuteModel);
    }

    public void finishCurrentActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Object r = Bus.callData(this, "common/base_onCreateOptionsMenu", menu);
        return r instanceof Boolean ? (Boolean) r : super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Object r = Bus.callData(this, "common/base_onPrepareOptionsMenu", menu);
        return r instanceof Boolean ? (Boolean) r : super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Bus.callData(this, "common/base_onOptionsMenuClosed", menu);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Object r = Bus.callData(this, "common/base_onOptionsItemSelected", item);
        return r instanceof Boolean ? (Boolean) r : super.onOptionsItemSelected(item);
    }
}

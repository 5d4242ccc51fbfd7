/*
 * Debug screen that embeds a React Native fragment and offers buttons to open other React Native
 * pages. onCreate inflates the layout, shows the loading spinner and calls renderUI, which mounts
 * the fragment into the container, and onNewIntent calls renderUI again. The fragment reports back
 * through two callbacks: the display callback removes the spinner, and the error callback calls
 * getErrorViewVisible on the loading layout. Activity results are forwarded to the fragment, so
 * renderUI must have assigned it first.
 */
package ctrip.android.debug.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.debug.R;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.crn.CRNBaseFragment;
import ctrip.crn.url.CRNURL;

public class CRNDebugActivity extends CtripBaseActivityV2 implements CRNBaseFragment.OnErrorBrokeCallback, CRNBaseFragment.OnReactViewDisplayCallback, View.OnClickListener {
    /**
     * Shows the spinner from onCreate until the fragment reports display or error.
     */
    private CtripLoadingLayout mLoadingLayout;
    /**
     * Reassigned on every renderUI call, either from the fragment manager lookup or as a new
     * instance; onActivityResult relies on it being non-null.
     */
    private CRNBaseFragment mCRNBaseFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.debug_crn_base_activity);
        mLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);

        findViewById(R.id.rnBtn1).setOnClickListener(this);
        findViewById(R.id.rnBtn2).setOnClickListener(this);
        findViewById(R.id.rnBtn3).setOnClickListener(this);

        // The spinner is shown before renderUI so that the display callback has something to
        // remove.
        mLoadingLayout.showProcess();
        renderUI();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        renderUI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rnBtn1) {
            CRNURL crnurl = new CRNURL("/rn_flight_usecar/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes&mock=true");
            // Buttons 1 and 2 both start a separate React Native activity through the bus instead
            // of changing the embedded fragment.
            Bus.callData(this, "reactnative/START_CRN_ACTIVITY", crnurl);
        } else if (v.getId() == R.id.rnBtn2) {
            CRNURL crnurl = new CRNURL("/rn_myhotel/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes");
            Bus.callData(this, "reactnative/START_CRN_ACTIVITY", crnurl);
        } else if (v.getId() == R.id.rnBtn3) {
            // Opens the V2 screen, which mounts a different URL and re-adds its fragment on every
            // render.
            startActivity(new Intent(this,CRNDebugActivityV2.class));
        }
    }

    /**
     * The fragment is found by its class-name tag, so onNewIntent reuses the existing instance. A
     * visible one is removed and then re-added, which remounts it. The URL is set only on a freshly
     * created fragment; the callbacks are set on every call.
     */
    private void renderUI() {

        mCRNBaseFragment = (CRNBaseFragment) getSupportFragmentManager().findFragmentByTag(CRNBaseFragment.class.getName());
        if (mCRNBaseFragment != null && mCRNBaseFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(mCRNBaseFragment).commitAllowingStateLoss();
        }

        if (mCRNBaseFragment == null) {
            mCRNBaseFragment = new CRNBaseFragment();
            mCRNBaseFragment.setCRNURL("http://10.32.24.19:5389/index.android.bundle?CRNModuleName=CRNExample&CRNType=1");
        }

        mCRNBaseFragment.setErrorBrokeCallback(this);
        mCRNBaseFragment.setReactViewDisplayCallback(this);

        // A freshly created fragment is not yet added, so it is added here. A reused fragment that
        // is added but not visible is left as it is.
        if (mCRNBaseFragment.isVisible() || !mCRNBaseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.debugRNContainer, mCRNBaseFragment, CRNBaseFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("CRNBase", "onDestory CRNDebugActivity");
    }

    @Override
    public void onErrorBrokeCallback() {
        if (mLoadingLayout != null) {
            mLoadingLayout.getErrorViewVisible();
        }
    }

    @Override
    public void onReactViewDisplay() {
        if (mLoadingLayout != null) {
            mLoadingLayout.removeProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCRNBaseFragment.onActivityResult(requestCode,resultCode,data);
    }
}

/*
 * A second debug screen that embeds a React Native fragment, differing from the first in the URL
 * it loads and in how it remounts. onCreate inflates the shared layout, shows the spinner and
 * calls renderUI, and onNewIntent repeats renderUI. The fragment's display callback removes the
 * spinner and its error callback calls getErrorViewVisible. Activity results are passed straight
 * to the fragment held in the field.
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

public class CRNDebugActivityV2 extends CtripBaseActivityV2 implements CRNBaseFragment.OnErrorBrokeCallback, CRNBaseFragment.OnReactViewDisplayCallback, View.OnClickListener {
    /**
     * Shown at creation and dismissed once the fragment reports display or error.
     */
    private CtripLoadingLayout mLoadingLayout;
    private CRNBaseFragment mCRNBaseFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.debug_crn_base_activity);
        mLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);

        findViewById(R.id.rnBtn1).setOnClickListener(this);
        findViewById(R.id.rnBtn2).setOnClickListener(this);
        findViewById(R.id.rnBtn3).setOnClickListener(this);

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
            // The hidedefaultloading flag is appended here, but not on the embedded fragment's URL
            // below.
            CRNURL crnurl = new CRNURL("/rn_flight_usecar/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1" +
                    "&ishidenavbar=yes&mock=true" + "&hidedefaultloading=YES");
            Bus.callData(this, "reactnative/START_CRN_ACTIVITY", crnurl);
        } else if (v.getId() == R.id.rnBtn2) {
            CRNURL crnurl = new CRNURL("/rn_myhotel/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes");
            Bus.callData(this, "reactnative/START_CRN_ACTIVITY", crnurl);
        } else if (v.getId() == R.id.rnBtn3) {
            // Launches this same class again with a plain intent that sets no flags.
            startActivity(new Intent(this,CRNDebugActivityV2.class));
        }
    }

    /**
     * The tag lookup reuses an existing fragment. An added one is removed and the same instance
     * re-added, so a new intent remounts it. The URL is set only when a new fragment is
     * created; the callbacks are set on every call.
     */
    private void renderUI() {

        mCRNBaseFragment = (CRNBaseFragment) getSupportFragmentManager().findFragmentByTag(CRNBaseFragment.class.getName());
        // Checks isAdded rather than isVisible, so an added but hidden fragment is also removed
        // before being added again.
        if (mCRNBaseFragment != null && mCRNBaseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mCRNBaseFragment).commitAllowingStateLoss();
        }

        if (mCRNBaseFragment == null) {
            mCRNBaseFragment = new CRNBaseFragment();
            mCRNBaseFragment.setCRNURL("/rn_flight_usecar/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1" +
                    "&ishidenavbar=yes&mock=true");
        }
        mCRNBaseFragment.setErrorBrokeCallback(this);
        mCRNBaseFragment.setReactViewDisplayCallback(this);

        // Unlike in the first screen, this add is unconditional, so every renderUI call commits an
        // add for the tagged fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.debugRNContainer, mCRNBaseFragment, CRNBaseFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("CRNBase", "onDestory CRNDebugActivityV2");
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
        // Relies on renderUI having set the field. onCreate always does this, since renderUI
        // assigns either the found or a new fragment.
        mCRNBaseFragment.onActivityResult(requestCode,resultCode,data);
    }
}

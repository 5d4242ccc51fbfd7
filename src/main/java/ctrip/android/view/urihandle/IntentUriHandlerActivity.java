package ctrip.android.view.urihandle;

import android.os.Bundle;

import ctrip.android.activity.CtripBaseActivityV2;

/**
 * Opens a ctrip://wireless link when no app screen is in front: hands the link to
 * {@link IntentHandlerUtil#handleUri} and closes.
 */
public class IntentUriHandlerActivity extends CtripBaseActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentHandlerUtil.handleUri(this, getIntent(), true);
        finish();
    }
}

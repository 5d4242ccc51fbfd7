/*
 * Hosts the IP settings fragment and relays login results back to listeners. onCreate mounts a
 * freshly built fragment under a fixed tag. onActivityResult acts only on a successful result
 * carrying the login request code: it copies the callback type and fragment tag from the result
 * intent into a local broadcast, with "type" defaulting to -1 when the extra is absent.
 */
package ctrip.android.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.debug.fragment.SettingCtripIpFragment;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;

public class SettingCtripIpConfigActivity extends CtripBaseActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingCtripIpFragment fragment = SettingCtripIpFragment.newInstance(savedInstanceState);
        if (this.getSupportFragmentManager() != null)
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, "SettingCtripIpConfigFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // login result request code
                case 16385:
                    // The extra keys differ from the broadcast keys: "login callback tag" becomes
                    // "type" and "login fragment tag" becomes "flag".
                    int type = data.getIntExtra("login callback tag", -1);
                    String tag = data.getStringExtra("login fragment tag");
                    Intent login = new Intent("MYCTRIP_LOGIN_CALLBACK");
                    login.putExtra("type", type);
                    login.putExtra("flag", tag);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(login);
                    break;
            }
        }
    }
}

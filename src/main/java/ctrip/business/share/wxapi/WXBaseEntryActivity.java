package ctrip.business.share.wxapi;

import android.app.Activity;

import ctrip.business.share.CTShare;

/**
 * Base of the WeChat callback activity. A WeChat share in progress leaves its result listener and
 * channel here, so the callback activity can hand the result back (CTShareUtil).
 */
public class WXBaseEntryActivity extends Activity {
    public static CTShare.CTShareResultListener shareResultListener;
    public static CTShare.CTShareType shareTypeEnum;
}

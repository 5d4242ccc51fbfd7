/*
 * Base activity for this module. On creation it records itself in the shared application's
 * activity list and stores itself in mContext for subclasses and the inner listeners below. It
 * also holds helpers that add floating debug buttons as the top child of the window's content view
 * and tint the status bar.
 */
package ctrip.link.ctlocal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.tour.im.utils.SystemBarTintManager;
import ctrip.android.view.view.CtripFloatDebugView;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.link.ctlocal.R;

public class DdtBaseActivity extends CtripBaseActivityV2{
    /**
     * Set to this activity in onCreate, so subclasses and anonymous listeners can use it as their
     * Context.
     */
    protected Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registers with the application-wide activity list right after super.onCreate, so every
        // subclass is tracked without doing it itself.
        CtripBaseApplication.getInstance().addActivity(this);
        ApplicationInfo info = this.getApplicationInfo();
        // True only when the installed application is marked debuggable; otherwise nothing is
        // posted to the UI handler.
        boolean  isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if(isDebug) {
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Adds a floating debug button over the page; tapping it starts the activity class returned by
     * the bus call on debug/getSettingActivity.
     */
    private void initFloatBtn6_0() {
        ViewGroup vp = (ViewGroup) getWindow().findViewById(android.R.id.content);
                CtripFloatDebugView fl = new CtripFloatDebugView(mContext, R.drawable.common_bug_img);
                // Arguments are screen height minus 200dp and screen width minus 45dp, both in
                // pixels; e.g. a 1920x1080 screen at density 3 gives 1920-600=1320 and
                // 1080-135=945.
                fl.setImageMargin(AppInfoUtil.getScreenHeight() - DeviceInfoUtil.getPixelFromDip(200),AppInfoUtil.getScreenWidth() - DeviceInfoUtil.getPixelFromDip(45));
                // Inserting at getChildCount appends after the existing children, so the button is
                // drawn above the page content.
                vp.addView(fl, vp.getChildCount());
                fl.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
                    @Override
                    public void onOpen() {
                        Intent intent = new Intent(mContext, (Class<?>) Bus.callData(mContext,"debug/getSettingActivity"));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Adds a second floating button, with margins of screen height minus 350dp and width minus
     * 50dp, that toggles the shared-preference flag tcp_service and shows a toast naming the
     * transport now selected.
     */
    private void initFloatBtnOfSwitchTcpAndHttp() {
        ViewGroup vp = (ViewGroup) getWindow().findViewById(android.R.id.content);
        CtripFloatDebugView fl = new CtripFloatDebugView(this, R.drawable.switch_icon);
        fl.setImageMargin(AppInfoUtil.getScreenHeight() - DeviceInfoUtil.getPixelFromDip(350),AppInfoUtil.getScreenWidth() - DeviceInfoUtil.getPixelFromDip(50));
        vp.addView(fl, vp.getChildCount());
        fl.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
            @Override
            public void onOpen() {
                // A missing flag reads as false, so the first tap switches to TCP and the next one
                // back to HTTP.
                if(SharePrefrencesUtil.getBoolean("tcp_service",false)) {
                    SharePrefrencesUtil.putBoolean("tcp_service",false);
                    Toast.makeText(mContext,"切换到http请求",Toast.LENGTH_SHORT).show();
                }
                else {
                    SharePrefrencesUtil.putBoolean("tcp_service",true);
                    Toast.makeText(mContext,"切换到tcp请求",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On API 19 and later makes the status and navigation bars translucent and paints the
     * ddt_white colour resource behind the status bar; older versions are left unchanged.
     */
    private   void initStatusBarState() {
        //Android 4.4 状态栏处理
        if(android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(R.color.ddt_white);
        }
    }
}

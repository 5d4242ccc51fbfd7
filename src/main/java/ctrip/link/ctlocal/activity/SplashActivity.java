/*
 * Shows a splash screen that moves on to MainActivity after a countdown of just under five
 * seconds, or sooner when the user taps skip. On create it asks the server for the main app's
 * version, turns on logging in debuggable builds, and sets up the location parameters. It then
 * starts locating if allowed, requests runtime permissions and sets the Beijing time zone. The
 * shared CountDownTimer is cancelled in onStop and started again in onRestart, so leaving the
 * screen pauses navigation and returning restarts the full countdown. goToMain forwards
 * push-launch intents so their extras reach MainActivity.
 */
package ctrip.link.ctlocal.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.location.CTLocationManager;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.ConfigGetVersionSender;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.MyDateUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends DdtBaseActivity {
    /**
     * Shared by the skip button, onStop and onRestart. Cancelling it on skip is what keeps
     * onFinish from opening MainActivity a second time.
     */
    private CountDownTimer timer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.splash_activity);

        //调用ctrip主app的service方法，向服务器获取主app的版本号
        getCtripAppVersionCode();
        //设置控制台日志输出情况
        DdtLogUtil.setShowLog(isDebug());
        initView();

        //初始化定位
        initLocationParmas();
        // Runs before requestPermission. On Android 6.0+, locating therefore starts here only if
        // fine location was already granted on an earlier launch.
        checkPermissionAndStartLocate();
        requestPermission();
        MyDateUtil.setBeijingTimeZone();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (timer != null) {
            // start() begins again from the full 4999 ms, not from where onStop cancelled it.
            timer.start();
        }
    }

    @Override
    protected void onStop() {
        if (timer != null) {
            timer.cancel();
        }
        super.onStop();
    }

    private boolean isDebug() {
        ApplicationInfo info = getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initView() {
        CtripBaiduMapUtil.initBaiduSDK(getApplicationContext());
        RelativeLayout skip_ll = findViewById(R.id.skip_ll);
        skip_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(timer != null){
                    timer.cancel();
                }
                goToMain();
            }
        });
        final TextView skip_tv = findViewById(R.id.skip_tv);
        skip_tv.setVisibility(View.INVISIBLE);
        // Ticks every second over 4999 ms. The first tick comes at about 4999 ms left (sec 4, so
        // the label stays hidden). Ticks at about 3999, 2999 and 1999 ms show "跳过 3", "跳过 2" and
        // "跳过 1". Below 1000 ms sec is 0 and the label is left as is.
        timer = new CountDownTimer(4999,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished/1000;
                if(sec>=1 && sec <=3){
                    skip_tv.setVisibility(View.VISIBLE);
                    String show_str = "跳过 "+ sec;
                    skip_tv.setText(show_str);
                }
            }
            @Override
            public void onFinish() {
                goToMain();
            }
        };
        timer.start();
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList();
            //定位权限
            addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
            addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
            //读写存储信息权限
            addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
            addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissionsList, Manifest.permission.CALL_PHONE);
            addPermission(permissionsList, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
            // Only missing permissions are requested, all together under request code 100. Nothing
            // is asked when every one is already granted.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
            }
        }
    }

    /**
     * Adds the permission to the list only when it isn't granted; returns true when it already is.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        }
        return true;
    }

    /**
     * Another path to MainActivity, after a fixed 3000 ms delay posted through a Handler on the
     * current thread.
     */
    private void gotoMainActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 3000);
    }

    private void goToMain() {
        String c = getIntent().getStringExtra("come");
        Intent intent;
        // For launches tagged "r_push" or "a_push", the incoming intent is reused with its target
        // switched to MainActivity so its extras travel along. Any other or missing tag gets a
        // fresh intent. finish() then removes the splash so back can't return to it.
        if (!TextUtils.isEmpty(c) && (c.equals("r_push") || c.equals("a_push"))) {
            intent = getIntent();
            intent.setClass(this, MainActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void checkPermissionAndStartLocate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasSelfPermissions(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocate();
            }
        } else {
            startLocate();
        }
    }

    private void startLocate() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so locating starts only when at least
        // one provider is switched on.
        List<String> providerList = locationManager.getProviders(true);
        if (providerList != null && providerList.size() > 0) {
            CTLocationManager.getInstance(getApplicationContext()).startLocating();
        }
    }
    /**
     * 初始化定位参数
     */
    private void initLocationParmas() {
        CTLocationManager.getInstance(SplashActivity.this);
        // The environment type is "UAT" except in the product environment, where it is an empty
        // string. Extra location logging is turned on only in the test environment.
        String envType = "UAT";
        if (CtripConfig.isProductEnv()) {
            envType = "";
        }
        // Passing null means no extension array is added to these parameters.
        String paramJson = getParamsJson(null).toString();
        DdtLogUtil.e("initLocationParmas envType:" + envType);
        //设置地图参数
        CTLocationUtil.setCtripCityParams(envType, paramJson);
        if (CtripConfig.isTestEnv()) {
            CTLocationUtil.setLogEnable(true);
        }
    }

    /**
     * Builds the request head with system code, language, auth ticket, client ID, token, version
     * and source ID. Each map entry becomes a name/value object in an "extension" array, which is
     * added only when the map has keys. For example, {a=1} gives extension
     * [{"name":"a","value":1}]. A failing put is caught and the object built so far is returned.
     */
    private JSONObject getParamsJson(HashMap<String, Object> map) {
        JSONObject headObject = new JSONObject();
        try {
            headObject.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            headObject.put("lang", "01");
            headObject.put("auth", CtripLoginManager.getLoginSessionForKey("auth_ticket"));
            headObject.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            headObject.put("ctok", BusinessController.getAttribute(CacheKeyEnum.token));
            headObject.put("cver", BusinessCommonParameter.VERSION);
            headObject.put("sid", BusinessCommonParameter.SOURCEID);
            if (map != null && map.keySet().size() > 0) {
                JSONArray extensionArray = new JSONArray();
                for (String key : map.keySet()) {
                    JSONObject exitsionObject = new JSONObject();
                    exitsionObject.put("name", key);
                    exitsionObject.put("value", map.get(key));
                    extensionArray.put(exitsionObject);
                }
                headObject.put("extension", extensionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headObject;
    }

 //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes every key press, so back and any other key do nothing while the splash is
        // shown. The user leaves only via skip or the countdown.
        return true;
    }
    /**
     * 获取主app的版本号
     */
    private void getCtripAppVersionCode() {
        ConfigGetVersionSender sender = new ConfigGetVersionSender();
        // The version is stored only from this callback and only when isSuccess is true. A result
        // that isn't a String fails the cast and is logged instead.
        sender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isSuccess, Object mRet) {
                if (isSuccess) {
                    try {
                        String versionTemp = (String) mRet;
                        DdtLogUtil.e("主app版本号:"+versionTemp);
                        StaticData.setCtripAppVersion(versionTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DdtLogUtil.e("主app版本号getCtripAppVersionCode()中，解析异常");
                    }
                } else {
                    DdtLogUtil.e("主app版本号getCtripAppVersionCode()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }
}

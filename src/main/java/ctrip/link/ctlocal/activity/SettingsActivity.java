/*
 * Builds the settings screen: it shows the cache size and lets the user clear it through a confirm
 * dialog, log out, and read the version name. In debuggable builds only, it also lets the user
 * open a QR code scanner. onCreate loads the icon font before initIndex, which wires every row's
 * listener and sets the cache row's enabled look from the current size. The cache row's views are
 * held in fields because the dialog's confirm callback greys them out after clearing.
 */
package ctrip.link.ctlocal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DataCleanManager;
import ctrip.link.ctlocal.util.SAVE;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends DdtBaseActivity {
    private RelativeLayout clear_cache_rl, about_us, multi_language;
    private TextView clear_name, cache_size;
    /**
     * Label shown for an empty cache. Both the startup check and the post-clear update use it, so
     * the row is greyed out at startup only when getCacheSize yields exactly "0.0Byte".
     */
    public static final String CACHE_TEXT = "(0.0Byte)";

    private Typeface mTypeface;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initIndex runs, since setIconfont applies this typeface to the back button
        // label and would otherwise get null.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        setContentView(R.layout.settings_layout);
        initIndex();
    }

    private void initIndex() {
        ImageView settings_back_image = findViewById(R.id.settings_back_image);// 返回
        clear_cache_rl = findViewById(R.id.clear_cache_rl);// 清理缓存
        about_us = findViewById(R.id.about_us);// 关于我们
        multi_language = findViewById(R.id.multi_language);
        clear_name = findViewById(R.id.clear_name);
        cache_size = findViewById(R.id.cache_size);
        LinearLayout back_btn_ll = findViewById(R.id.back_btn_ll);
        TextView back_btn_tv = findViewById(R.id.back_btn_tv);
        setIconfont(back_btn_tv);
        back_btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built in the same format as CACHE_TEXT so the check further down can compare them as
        // strings. For example, a size of "0.0Byte" gives "(0.0Byte)", which disables the row.
        String cacheText = "(" + DataCleanManager.getCacheSize(SettingsActivity.this) + ")";
        cache_size.setText(cacheText);
        clear_cache_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展示清理缓存弹窗
                AlertDialog alertDialog = new AlertDialog.Builder(mContext,3).create();
                // The size is read again at tap time rather than reused from cacheText, so the
                // message reflects the cache as it is when the dialog opens.
                String message = "将删除" + DataCleanManager.getCacheSize(SettingsActivity.this) + "缓存的图片和系统预填信息";
                alertDialog.setMessage(message);
                // No action is needed here; the dialog closes on its own when either button is
                // pressed.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // 清理后保留当前城市
                            String cityId = "725";
                            // The stored city ID is read before cleaning and written back at the
                            // end, so it survives the file and cache removal. With no stored
                            // value, the default 725 is saved instead.
                            String cityIdStr = SAVE.readStringFromFile(mContext, "CITY_ID");
                            if(!TextUtils.isEmpty(cityIdStr)){
                                cityId= cityIdStr;
                            }
                            DataCleanManager.cleanCustomCache(getFilesDir().getAbsolutePath() + "/ddt_cache_file");
                            DataCleanManager.cleanInternalCache(mContext);
                            DataCleanManager.cleanDatabases(mContext);
                            DataCleanManager.cleanFiles(mContext);
                            DataCleanManager.cleanExternalCache(mContext);
                            DataCleanManager.cleanInternalImageCache(mContext);
                            // Both in-memory caches are emptied as well, so entries aren't served
                            // from memory after the backing files are gone.
                            SAVE.getmObjMemoryLruCache().evictAll();
                            SAVE.getmMemoryLruCache().evictAll();
                            SAVE.saveStringToFile(mContext, "CITY_ID",cityId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // 改变字号颜色
                        clear_cache_rl.setClickable(false);
                        cache_size.setText(CACHE_TEXT);
                        clear_name.setTextColor(Color.LTGRAY);
                        cache_size.setTextColor(Color.LTGRAY);
                    }
                });
                alertDialog.show();
                // getButton only returns the button once the dialog has been shown, so the colour
                // is set after show().
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF009FDE);
            }
        });

        // 判断缓存的大小是否显示为0
        if (CACHE_TEXT.equals(cacheText)) {
            // 更改颜色并且不可交互
            clear_name.setTextColor(Color.LTGRAY);
            cache_size.setTextColor(Color.LTGRAY);
            clear_cache_rl.setClickable(false);
        } else {
            clear_name.setTextColor(0xFF333333);
            cache_size.setTextColor(0xFF333333);
            clear_cache_rl.setClickable(true);
        }

        settings_back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout login_out_rl = findViewById(R.id.login_out_rl);
        login_out_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless a member is logged in. Otherwise the user is signed out,
                // told so, and the screen closes.
                if (CtripLoginManager.isMemberLogin()) {
                    AndroidUtil.signOut(SettingsActivity.this);
                    AndroidUtil.showToast(mContext, "退出登录成功");
                    finish();
                }
            }
        });

        // Hidden with GONE, so the listener below is wired but can't be reached by a tap.
        about_us.setVisibility(View.GONE);// 隐藏关于我们
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.showToast(mContext, "点击了关于我们");
            }
        });
        // Also hidden; its listener would open MultiLanguageActivity.
        multi_language.setVisibility(View.GONE);
        multi_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //多语言
                Intent intent = new Intent(mContext, MultiLanguageActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout saoma = findViewById(R.id.saoma);
        // Only debuggable builds show the scan row. The camera permission is requested up front so
        // the scanner can use the camera.
        if (isDebug()) {
            requestPermission();
            saoma.setVisibility(View.VISIBLE);
            saoma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开始二维码扫描
                    Intent openCameraIntent = new Intent(mContext,CaptureActivity.class);
                    startActivity(openCameraIntent);
                }
            });
        } else {
            saoma.setVisibility(View.GONE);
        }
        TextView current_version_tv = findViewById(R.id.current_version_tv);
        current_version_tv.setText(AndroidUtil.getStringVersionName(mContext));
    }
    /**
     * On Android 6.0 and later, asks for the camera permission under request code 100, and only if
     * it isn't granted yet. Earlier versions take no action here.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList();
            //相机
            addPermission(permissionsList, Manifest.permission.CAMERA);
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
            }
        }
    }
    /**
     * Adds the permission to the list only when it isn't granted, returning true when it already
     * is.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        }
        return true;
    }
    /**
     * True when the app's FLAG_DEBUGGABLE bit is set; this decides whether the scan row appears.
     */
    private boolean isDebug() {
        ApplicationInfo info = getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void setIconfont(TextView textView){
        textView.setTypeface(mTypeface);
    }
}

package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Hybrid debug settings (FAT / LPT test environments for pages), kept in their own preferences
 * that other screens read through the static fields.
 */
public class H5Setting extends Activity {
    public static final String kPrefsName = "H5SettingPrefs";
    public static SharedPreferences h5SettingSharedPrefs =
            CtripBaseApplication.getInstance().getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
    public static SharedPreferences.Editor h5SettingSharedPrefsEditor = h5SettingSharedPrefs.edit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("H5 Setting");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(makeSwitch("FAT环境 (kFATKey)", "kFATKey"));
        layout.addView(makeSwitch("LPT环境 (kLPTKey)", "kLPTKey"));
        setContentView(layout);
    }

    private CheckBox makeSwitch(String text, final String key) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setChecked(h5SettingSharedPrefs.getBoolean(key, false));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                h5SettingSharedPrefsEditor.putBoolean(key, isChecked).commit();
            }
        });
        return box;
    }
}

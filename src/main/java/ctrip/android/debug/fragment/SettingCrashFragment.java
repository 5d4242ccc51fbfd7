/*
 * Debug screen for exercising crash reporting: three buttons throw Java crashes, three trigger
 * native crashes, and one saves the crash app id typed into the text field. onActivityCreated
 * wires the views and fills the field with the current app id, and onClick dispatches on the
 * clicked view's id.
 */
package ctrip.android.debug.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ctrip.android.debug.R;
import ctrip.android.debug.test.JavaCrashUtils;
import ctrip.android.debug.test.NDKCrashUtils;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.crash.CtripCrashManager;
import ctrip.base.crash.NativeCrashHandler;

public class SettingCrashFragment extends CtripBaseFragmentV2 implements View.OnClickListener{
    public static final String TAG = SettingCrashFragment.class.getName();
    /**
     * Assigned in onActivityCreated, so onClick relies on that having run before any click.
     */
    EditText currentEdit;
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.common_set_crash, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentEdit = (EditText) getView().findViewById(R.id.crash_aap_id);
        currentEdit.setText(CtripCrashManager.getCrashAppId());
        getView().findViewById(R.id.java1).setOnClickListener(this);
        getView().findViewById(R.id.java2).setOnClickListener(this);
        getView().findViewById(R.id.java3).setOnClickListener(this);
        getView().findViewById(R.id.native1).setOnClickListener(this);
        getView().findViewById(R.id.native2).setOnClickListener(this);
        getView().findViewById(R.id.native3).setOnClickListener(this);
        getView().findViewById(R.id.set_app_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.java1){
            JavaCrashUtils.makeCrash1();
        } else if(v.getId() == R.id.java2){
            JavaCrashUtils.makeCrash2();
        } else if(v.getId() == R.id.java3){
            JavaCrashUtils.makeCrash3();
        } else if(v.getId() == R.id.native1){
            // The first two native crashes each use a new NDKCrashUtils instance, while the third
            // calls a static test hook on the crash handler.
            new NDKCrashUtils().makeCrash();
        } else if(v.getId() == R.id.native2){
            new NDKCrashUtils().makeCrash2();
        } else if(v.getId() == R.id.native3){
            NativeCrashHandler.test();
        } else if(v.getId() == R.id.set_app_id){
            // An empty field leaves the stored app id unchanged, so the id cannot be cleared from
            // this screen.
            if(!StringUtils.isEmpty(currentEdit.getText().toString())){
                CtripCrashManager.setCrashAppId(currentEdit.getText().toString());
            }
        }
    }
}

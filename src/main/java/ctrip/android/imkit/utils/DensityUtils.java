package ctrip.android.imkit.utils;

import android.content.Context;

import ctrip.base.logical.component.CtripBaseApplication;

public class DensityUtils {


    /**
     * According to the resolution of the mobile phone from dp units into px
     */
    public static int dp2px(Context context, int dpValue) {
        // Zero skips the density lookup. A null context falls back to the application's resources.
        if (dpValue == 0) {
            return 0;
        }
        float scale;
        if (context != null) {
            scale = context.getResources().getDisplayMetrics().density;
        } else {
            scale = CtripBaseApplication.getInstance().getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
    
    
}

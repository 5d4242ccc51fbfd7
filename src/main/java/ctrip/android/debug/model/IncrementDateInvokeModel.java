/*
 * View model holding a class and a reflective Method to invoke; clone copies it through
 * ViewModel's clone.
 */
package ctrip.android.debug.model;

import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;

public class IncrementDateInvokeModel extends ViewModel {
    public Class<?> clazzSender = null;
    public Method invokeMethod = null;

    @Override
    public IncrementDateInvokeModel clone(){
        IncrementDateInvokeModel m = null;
        try {
            // If the superclass clone throws, the exception is logged and null is returned.
            m = (IncrementDateInvokeModel) super.clone();
        }
        catch (Exception e) {
            LogUtil.d("Exception", e);
        }
        return m;
    }
}

/*
 * Static checks used around VoIP calls. They decide whether network and CPU allow VoIP and log the
 * inputs, treat a missing or non-overseas cached location as mainland, and format ten-digit
 * numbers. getInstance lazily creates a singleton that holds no fields.
 */
package ctrip.android.call.voip;

import android.content.Context;

import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.util.ConnectivityUtil;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.business.util.DeviceInfoUtil;

public class CtripVoIPHelper{

    private static CtripVoIPHelper helper = null;

    private CtripVoIPHelper(){

    }

    /**
     * The instance is created on the first call without synchronization.
     */
    public static CtripVoIPHelper getInstance(){
        if(helper == null){
            helper = new CtripVoIPHelper();
        }
        return helper;
    }

    /**
     * 是否满足使用voip的条件
     */
    public static boolean isVoIPAvailable(Context c){
        boolean isWifiConnected = CtripAppController.isWifiConnect();
        // The Wi-Fi and network-type values are only logged; they never change the result.
        boolean is4GConnected = ConnectivityUtil.getNetworkType(c) == 4;
        boolean isNetWorkAvaiable = ConnectivityUtil.isNetworkAvailable(c);
        boolean isARMCPU = DeviceInfoUtil.isARMCPU();
        // This is fixed to true, so availability depends only on network availability and an ARM
        // CPU.
        boolean isLibLoadSuccess = true;
        boolean isAvailable = isNetWorkAvaiable&&isARMCPU&&isLibLoadSuccess;
        if (isAvailable) {
            // Only the event name differs between the two outcomes; the detail string is the same.
            CtripCallLogManager.voipLogTrace("o_voip_available", "|LoadLibSuccess:" + isLibLoadSuccess + "|IsARMCPU:" + isARMCPU + "|IsWIFI:" + isWifiConnected + "|Is4G:" + is4GConnected);
        } else {
            CtripCallLogManager.voipLogTrace("o_voip_unavailable", "|LoadLibSuccess:" + isLibLoadSuccess + "|IsARMCPU:" + isARMCPU + "|IsWIFI:" + isWifiConnected + "|Is4G:" + is4GConnected);
        }

        CtripCallLogManager.d("voip available check : isWifiConnected-" + isWifiConnected + ",is4GConnected-" + is4GConnected +
                "，isARMCPU-"+isARMCPU+" ,isLibLoadSuccess-"+isLibLoadSuccess+ "isNetWorkAvaiable-"+isNetWorkAvaiable);
        return isAvailable;
    }

    /**
     * 是否在中国
     */
    public static boolean isLocationMainLand(){
        CTCoordinate2D currCoordinate = CTLocationUtil.getCachedCoordinate();
        // With no cached coordinate, the location counts as mainland.
        return  currCoordinate == null || !CTLocationUtil.isOverseaLocation(currCoordinate);
    }

    /**
     * 将10位电话号码格式化为 xxx-xxx-xxxx
     */
    public static String formatTelephone(String formatTel){
        // For example, "1234567890" becomes "123-456-7890"; null input or any other length is
        // returned unchanged, and digits are not checked.
        if(formatTel != null && formatTel.length() == 10){
            String tmpPhone = formatTel.substring(0, 3) + "-" + formatTel.substring(3, 6) + "-" + formatTel.substring(6, 10);
            return tmpPhone;
        }
        return formatTel;
    }
}

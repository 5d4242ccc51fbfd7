/*
 * Holds one shared set of VoIP call settings, such as account, target number and network quality
 * limits, through a lazily created singleton. getVoipMap exposes a static map of search responses
 * by key. Fields are public and are read and written directly by callers.
 */
package ctrip.android.call.business;

import ctrip.android.call.manager.network.CustomerVOIPSearchResponse;
import ctrip.business.ViewModel;
import ctrip.business.other.model.NetQuantitySettingModel;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

public class VoipInfoViewModel extends ViewModel {
    private VoipInfoViewModel(){
    }
    private static VoipInfoViewModel voipInfoViewModel;
    /**
     * Static, so every instance and every clone shares this same map.
     */
    private static HashMap<String,CustomerVOIPSearchResponse> voipMap = new HashMap<>();
    public HashMap<String,CustomerVOIPSearchResponse> getVoipMap(){
        return voipMap;
    }

     public  String voipID = "";
    public  String voipPassword = "";
    public  String callToNumber = "";
    public  boolean isOpenVOIP = false;

    /**
     * Created per instance; clone copies this reference, so a clone and its source share the same
     * settings object.
     */
    public  NetQuantitySettingModel netQuantitySettingModel = new NetQuantitySettingModel();

    public  int version = 0;

    public  int codecPriority = 0;

    public  boolean isServerCheck = false;

    public  boolean isVoipCall = false;

    public  String VoipJsonString = "";

    public  int cPUDuration = 0;

    public  int errorRate = 0;

    public  int jitterCeiling = 0;

    public  int jitterFloor = 0;

    public  int jitterCount = 0;

    public  int lostRate = 0;

    public  int tCPDelay = 0;

    public  int uDPCount = 0;

    public  int uDPDelay = 0;

    public  int uDPInterval = 0;

    public  int uDPLength = 0;

    public  int wifi = -91;


    /**
     * Shallow copy through the superclass clone, so object fields point to the same objects as the
     * source. Returns null when the superclass throws CloneNotSupportedException.
     */
    public VoipInfoViewModel clone() {
        VoipInfoViewModel o = null;
        try {
            o = (VoipInfoViewModel) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.d("Exception", e);
        }
        return o;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the check
     * has no locking.
     */
    public static VoipInfoViewModel getInstance(){

        if(null == voipInfoViewModel){
            voipInfoViewModel = new VoipInfoViewModel();
        }
        return voipInfoViewModel;
    }
}

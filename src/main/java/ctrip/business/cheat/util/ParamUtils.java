/*
 * Fills the common parameter block of a request with device, network, location and version values
 * read from the FeatureUtils instance for the given context, then stamps the current time.
 */
package ctrip.business.cheat.util;

import android.content.Context;

import ctrip.business.cheat.sh.model.BaseParam;

public class ParamUtils {
    public ParamUtils() {
    }

    /**
     * Writes into param in place and returns nothing; a null param or commonParams throws inside
     * the try, so nothing is set and the caller is not told.
     */
    public static void setCommonParam(BaseParam param, Context context) {
        // Assignments run in order inside one try, so a throw from any getter stops the rest:
        // fields before it keep their new values, fields after it keep what they held, and the
        // Throwable is swallowed.
        try {
            param.commonParams.apiLevel = FeatureUtils.getInstance(context).getApiLevel();
            param.commonParams.appKey = FeatureUtils.getInstance(context).getAppKey();
            param.commonParams.mac = FeatureUtils.getInstance(context).getMac();
            param.commonParams.model = FeatureUtils.getInstance(context).getModel();
            param.commonParams.osVersion = FeatureUtils.getInstance(context).getOsVersion();
            param.commonParams.gid = FeatureUtils.getInstance(context).getGid();
            param.commonParams.adid = FeatureUtils.getInstance(context).getADID();
            // The same getLocation call serves latitude, longitude and map provider, chosen by the
            // key string.
            param.commonParams.lat = FeatureUtils.getInstance(context).getLocation("lat");
            param.commonParams.lgt = FeatureUtils.getInstance(context).getLocation("lgt");
            param.commonParams.mapBrand = FeatureUtils.getInstance(context).getLocation("mapBrand");
            param.commonParams.mno = FeatureUtils.getInstance(context).getSimOperator();
            param.commonParams.nt = FeatureUtils.getInstance(context).getApnName();
            param.commonParams.uid = FeatureUtils.getInstance(context).getIMEI();
            param.commonParams.qaSdkVer = FeatureUtils.getInstance(context).getQASdkVer();
            param.commonParams.qaPVer = FeatureUtils.getInstance(context).getQAProtocolVer();
            // The timestamp is taken last, so it marks when filling finished.
            param.commonParams.t = String.valueOf(System.currentTimeMillis());
        } catch (Throwable ignored) {
        }

    }
}

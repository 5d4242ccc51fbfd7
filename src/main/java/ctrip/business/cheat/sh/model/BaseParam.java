/*
 * Serializable request parameter model holding a business type, an extension string, and a nested
 * block of device, network, version and location fields that ParamUtils.setCommonParam fills in.
 */
package ctrip.business.cheat.sh.model;

import java.io.Serializable;

public class BaseParam implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Defaults to -1 until a caller assigns a type; the nested block has its own separate bizType,
     * also starting at -1.
     */
    public int bizType = -1;
    public CommonParamsData commonParams = new CommonParamsData();
    public String ext = "";

    public BaseParam() {
    }


    public static class CommonParamsData implements Serializable {
        public int bizType = -1;
        public int apiLevel;
        public String osVersion;
        public String qaSdkVer;
        public String qaPVer;
        public String appKey;
        public String model;
        public String mac;
        /**
         * Set by setCommonParam to the current epoch milliseconds as a decimal string.
         */
        public String t;
        public String uid;
        public String mno;
        public String nt;
        public String gid;
        public String adid;
        /**
         * lat, lgt and mapBrand are all text, filled by the same location lookup with different
         * keys.
         */
        public String lat;
        public String lgt;
        public String mapBrand;

        public CommonParamsData() {
        }
    }


}

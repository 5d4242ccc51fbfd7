package ctrip.base.init;

public enum CtripMapType {
    BAIDU_MAP("baidu"),
    GAODE_MAP("gaode"),
    GOOGLE_MAP("google"),
    TENCENT_MAP("tx"),
    OTHER_MAP("other");

    /**
     * Short key for each map provider, returned by getKey.
     */
    private String key;
    CtripMapType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

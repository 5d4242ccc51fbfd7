/*
 * Enumerates the map providers a location can come from; each constant carries a short string key
 * that getKey returns.
 */
package ctrip.business.cheat.sh;

import java.io.Serializable;

public enum MapBrand implements Serializable{
    BAIDU_MAP("baidu"),
    GAODE_MAP("gaode"),
    GOOGLE_MAP("google"),
    TENCENT_MAP("tx"),
    OTHER_MAP("other");

    private String key;
    private MapBrand(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }

}

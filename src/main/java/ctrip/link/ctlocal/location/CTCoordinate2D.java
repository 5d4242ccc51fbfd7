/*
 * Latitude/longitude point with an accuracy, a provider label and three classifications:
 * coordinate system, domestic or overseas, and the Hong Kong/Macau/Taiwan region. The constructors
 * compute the country and region types through CTLocationUtil. toJSONObjectForHybrid turns these
 * into a flat JSON object, and clone gives the location clients a copy to hand to listeners.
 */
package ctrip.link.ctlocal.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ctrip 坐标
 *
 * CTHMTType.HONGKONG 香港
 * CTHMTType.MACAU  澳门
 * CTHMTType.TAIWAN 台湾
 * CTHMTType.NONE 无
 *
 * CTCountryType.Domestic 国内
 * CTCountryType.OVERSEA 国外
 * CTCountryType.UNKNOWN 未知
 *
 * CoordinateType.WGS84 WGS84坐标系
 * CoordinateType.GCJ02 火星坐标系
 */
public class CTCoordinate2D implements Cloneable{

    /**
     * Both invalid markers are -180. The no-argument constructor uses them together with accuracy
     * -1.
     */
    public static final double kInvalidLongitude = -180.f;  // longitude
    public static final double kInvalidLatitude  = -180.f;  // latitude

    public double longitude;            // 经度
    public double latitude;             // 纬度
    public double accuracy;       // 精确度 < 0 表示无效
    public String provider = "";  // 定位来源

    /**
     * No constructor sets this, so it stays UNKNOWN until a caller assigns it.
     */
    public CTCoordinateType coordinateType = CTCoordinateType.UNKNOWN;
    public CTCountryType countryType = CTCountryType.UNKNOWN;
    public CTHMTType HMTType = CTHMTType.NONE;


    public CTCoordinate2D(double longitude , double latitude , double accuracy){
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;

        updateAllTypes();
    }

    public CTCoordinate2D(){
        this(kInvalidLongitude, kInvalidLatitude, -1);
    }

    public CTCoordinate2D(double longitude , double latitude ){
        // Two-argument points get a default accuracy of 10.
        this(longitude, latitude, 10);
    }

    /**
     * Called only by the constructor, so a caller that changes latitude or longitude afterwards
     * must call it again. Domestic is tested before overseas, and Hong Kong before Macau before
     * Taiwan, so the first match wins.
     */
    public void updateAllTypes(){
        if (CTLocationUtil.isDemosticLocation(this)) {
            countryType = CTCountryType.Domestic;
        }else if (CTLocationUtil.isOverseaLocation(this)){
            countryType = CTCountryType.OVERSEA;
        }else {
            countryType = CTCountryType.UNKNOWN;
        }

        if (CTLocationUtil.isHongkongLocation(this)){
            HMTType = CTHMTType.HONGKONG;
        }else if (CTLocationUtil.isMacauLocation(this)){
            HMTType = CTHMTType.MACAU;
        }else if (CTLocationUtil.isTaiwanLocation(this)){
            HMTType = CTHMTType.TAIWAN;
        }else {
            HMTType = CTHMTType.NONE;
        }
    }

    @Override
    public String toString() {
        return " longitude:" + longitude + " latitude:" + latitude + " accuracy:" + accuracy + " provider:" + provider;
    }

    public JSONObject toJSONObjectForHybrid() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("accuracy", accuracy);
            jsonObj.put("lat", latitude);
            jsonObj.put("lng", longitude);
            String geoType = "Unknown";
            if (coordinateType == CTCoordinateType.WGS84){
                geoType = "WGS84";
            }else if (coordinateType == CTCoordinateType.GCJ02){
                geoType = "GCJ02";
            }

            // Example: a domestic point in Macau gets isHMT true plus HMTType from the enum name.
            // A domestic point outside those regions gets isChinaMainLand instead, and an UNKNOWN
            // country gets no region flag.
            if (CTCountryType.OVERSEA == countryType){
                jsonObj.put("isOverSea",true);
            }else if(CTCountryType.Domestic == countryType ){
                if (HMTType != CTHMTType.NONE){
                    jsonObj.put("isHMT",true);
                    jsonObj.put("HMTType",HMTType.getName());
                } else {
                    jsonObj.put("isChinaMainLand",true);
                }
            }

            jsonObj.put("geoType", geoType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    protected CTCoordinate2D clone() {
        try {
            // The superclass copy is shallow, which covers every field here because they are
            // primitives, strings and enums. The catch branch copies the same fields by hand.
            return (CTCoordinate2D) super.clone();
        } catch (CloneNotSupportedException e) {
            CTCoordinate2D newObj = new CTCoordinate2D();
            newObj.accuracy = accuracy;
            newObj.latitude = latitude;
            newObj.longitude = longitude;
            newObj.provider = provider;
            newObj.coordinateType = coordinateType;
            newObj.countryType = countryType;
            newObj.HMTType = HMTType;
            return newObj;
        }
    }
}

package ctrip.link.ctlocal.location;

/**
 * The address a coordinate resolves to; detailAddress is the line shown to the user.
 */
public class CTGeoAddress implements Cloneable {
    public String detailAddress = "";
    public String province = "";
    public String city = "";
    public String district = "";

    /** The address as the H5 pages read it. */
    public org.json.JSONObject toJSONObjectForHybrid() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("formattedAddress", detailAddress);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            CTGeoAddress copy = new CTGeoAddress();
            copy.detailAddress = detailAddress;
            copy.province = province;
            copy.city = city;
            copy.district = district;
            return copy;
        }
    }

    @Override
    public String toString() {
        return "detailAddress:" + detailAddress;
    }
}

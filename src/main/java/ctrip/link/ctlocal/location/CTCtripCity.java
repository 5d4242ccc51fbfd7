/*
 * Holds one city or destination locating result: its LBS type, country, province, destination and
 * a list of city entries. createV2 builds it from a JSON reply that uses lowercase keys.
 * toJSONObject writes it back out with keys named after the fields. clone returns a copy whose
 * city list is a new list of cloned entries, so changing the copy's list or entries leaves the
 * original untouched.
 */
package ctrip.link.ctlocal.location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 携程城市地区信息
 */
public class CTCtripCity implements Cloneable{
    public enum CTLBSType {
        CTLBSTypeUnknown,
        CTLBSTypeHotel,
        CTLBSTypeDestination,
    }
    /**
     * Starts as Unknown, and createV2 leaves it so for any lbsType other than 1 or 2.
     */
    public CTLBSType LBSType = CTLBSType.CTLBSTypeUnknown;
    public String CountryName; // 国家名称
    public String ProvinceName; // 省份名称
    public String DestinationID; // 目的地ID
    public String DestinationName; // 目的地名称
    public ArrayList<CityEntity> CityEntities; // 城市实体

    public static class CityEntity implements Cloneable {
        public String CityID; // 城市ID
        public String CityName; // 城市名称

        /**
         * super.clone copies both string fields. The hand copy in the catch is the fallback.
         */
        @Override
        protected CityEntity clone()
        {
            CityEntity entity = null;
            try
            {
                entity = (CityEntity)super.clone();
            }catch(CloneNotSupportedException ex)
            {
                entity = new CityEntity();
                entity.CityID = this.CityID;
                entity.CityName = this.CityName;
            }
            return entity;
        }
    }

    /**
     * Returns null when the input is null or any step throws. Example:
     * {"lbsType":2,"cityIDList":[{"cityID":"1","cityName":"A"},5]} gives Destination and one city
     * entry, because the element 5 is not an object and is skipped. Missing string keys come back
     * from optString as empty strings, not null.
     */
    public static CTCtripCity createV2(JSONObject jsonObj)
    {
        CTCtripCity ctripCity = null;
        if (jsonObj != null)
        {
            try {
                ctripCity = new CTCtripCity();
                // optInt yields 0 for a missing or non-numeric value, so the type stays Unknown.
                int lbsType = jsonObj.optInt("lbsType");
                if (lbsType == 1) ctripCity.LBSType = CTLBSType.CTLBSTypeHotel;
                else if (lbsType == 2) ctripCity.LBSType = CTLBSType.CTLBSTypeDestination;

                ctripCity.CountryName = jsonObj.optString("country");
                ctripCity.ProvinceName = jsonObj.optString("province");
                ctripCity.DestinationID = jsonObj.optString("districtID");
                ctripCity.DestinationName = jsonObj.optString("districtName");
                JSONArray jArr = jsonObj.optJSONArray("cityIDList");
                // After a successful parse the list is never null, even when cityIDList is missing
                // or empty.
                ctripCity.CityEntities = new ArrayList<>();
                if (jArr != null && jArr.length() > 0)
                {
                    for (int i=0; i<jArr.length(); i++)
                    {
                        JSONObject cityObj = jArr.optJSONObject(i);
                        if (null != cityObj) {
                            CityEntity cityEntity = new CityEntity();
                            cityEntity.CityID = cityObj.optString("cityID");
                            cityEntity.CityName = cityObj.optString("cityName");
                            ctripCity.CityEntities.add(cityEntity);
                        }
                    }
                }
            }catch (Exception e)
            {
                LocationLogUtil.e(e.toString());
                // Any failure discards the whole partly built object rather than returning it half
                // filled.
                ctripCity = null;
            }
        }
        return ctripCity;
    }

    /**
     * Gives the same output as toJSONObject.
     */
    public JSONObject toJSONObjectForHybrid()
    {
        return toJSONObject();
    }

    public JSONObject toJSONObject()
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();
            // Stores the enum constant itself, and the keys are capitalized, so this output is not
            // in the lowercase, numeric form that createV2 reads.
            jsonObj.put("LBSType", this.LBSType);
            jsonObj.put("CountryName", this.CountryName);
            jsonObj.put("ProvinceName", this.ProvinceName);
            jsonObj.put("DestinationID", this.DestinationID);
            jsonObj.put("DestinationName", this.DestinationName);

            JSONArray jArr = new JSONArray();
            // The CityEntities key is written only when the list is non-null. An empty list gives
            // an empty array.
            if (CityEntities != null)
            {
                for (CityEntity cityEntity : CityEntities)
                {
                    JSONObject o = new JSONObject();
                    o.put("CityID", cityEntity.CityID);
                    o.put("CityName", cityEntity.CityName);
                    jArr.put(o);
                }
                jsonObj.put("CityEntities", jArr);
            }
        }catch (Exception ex)
        {
            LocationLogUtil.e(ex.toString());
            jsonObj = null;
        }
        return jsonObj;
    }

    /**
     * super.clone copies every field shallowly. The city list is then replaced below, so the copy
     * never shares a list with this object.
     */
    @Override
    protected CTCtripCity clone()
    {
        CTCtripCity ctripCity = null;
        try
        {
            ctripCity = (CTCtripCity)super.clone();
        }catch(CloneNotSupportedException ex)
        {
            ctripCity = new CTCtripCity();
            ctripCity.DestinationID = this.DestinationID;
            ctripCity.DestinationName = this.DestinationName;
            ctripCity.ProvinceName = this.ProvinceName;
            ctripCity.CountryName = this.CountryName;
            ctripCity.LBSType = this.LBSType;
        }

        if (ctripCity != null)
        {
            // Null entries are dropped, and a null source list becomes an empty list in the copy.
            ArrayList<CityEntity> newCity = new ArrayList<CTCtripCity.CityEntity>();
            ArrayList<CityEntity> oldCity = this.CityEntities;
            if (oldCity != null && oldCity.size() >0)
            {
                for (int i=0; i<oldCity.size(); i++)
                {
                    if (oldCity.get(i) != null)
                    {
                        newCity.add(oldCity.get(i).clone());
                    }
                }
            }
            ctripCity.CityEntities = newCity;
        }
        return ctripCity;
    }

}

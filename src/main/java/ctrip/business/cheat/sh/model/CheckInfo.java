/*
 * Serializable input for a location check: coordinates as strings, a numeric type, a map provider,
 * an extension JSON text defaulting to an empty object, and an empty callback string.
 */
package ctrip.business.cheat.sh.model;

import ctrip.business.cheat.sh.MapBrand;

import java.io.Serializable;

public class CheckInfo implements Serializable {

    private static final long serialVersionUID = 1;
    public String extParam = "{}";
    public String callback = "";
    public String longitude;
    public String latitude;
    public int btype;
    /**
     * Stays null unless the caller picks a provider.
     */
    public MapBrand mapBrand = null;

}

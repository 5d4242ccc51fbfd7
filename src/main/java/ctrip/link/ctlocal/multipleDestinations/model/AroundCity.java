/*
 * Serializable record, filled by fastjson from the around-cities response and cached to file,
 * linking a destination city id to the ids of nearby cities that reviseCityId maps onto it.
 */
package ctrip.link.ctlocal.multipleDestinations.model;

import java.io.Serializable;
import java.util.List;

public class AroundCity implements Serializable {
    int destinationCityId;
    List<Integer> aroundCityIds;

    public int getDestinationCityId() {
        return destinationCityId;
    }

    public void setDestinationCityId(int destinationCityId) {
        this.destinationCityId = destinationCityId;
    }

    public List<Integer> getAroundCityIds() {
        return aroundCityIds;
    }

    public void setAroundCityIds(List<Integer> aroundCityIds) {
        this.aroundCityIds = aroundCityIds;
    }
}

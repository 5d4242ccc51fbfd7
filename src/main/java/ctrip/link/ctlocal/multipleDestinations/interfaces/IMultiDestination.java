/*
 * View-side callbacks that MultiDestinationPresenter invokes through its Handler once a city-list
 * or around-cities request succeeds or fails, echoing back the city id and cache flag.
 */
package ctrip.link.ctlocal.multipleDestinations.interfaces;

import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;

import java.util.List;

public interface IMultiDestination {
    void getCityListSuccess(List<DestinationCountry> destinationCountries);

    void getCityListFail();

    void getAroundCitiesSuccess(int cityId, boolean canBeCachedFile, List<AroundCity> aroundCities);

    void getAroundCitiesFail(int cityId, boolean canBeCachedFile);
}

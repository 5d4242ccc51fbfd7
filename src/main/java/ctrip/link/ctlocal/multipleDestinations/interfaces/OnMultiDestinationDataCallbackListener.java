/*
 * Raw result callbacks the two senders invoke from their HTTP callbacks: parsed lists on success,
 * error calls when the request fails or the response cannot be parsed.
 */
package ctrip.link.ctlocal.multipleDestinations.interfaces;

import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;

import java.util.List;

public interface OnMultiDestinationDataCallbackListener {
  void requestCityListRes(List<DestinationCountry> destinationCountries);

  void requestAroundCitiesRes(int cityId, boolean canBeCachedFile, List<AroundCity> aroundCities);

  void setCityListError();

  void setAroundCitiesError(int cityId, boolean canBeCachedFile, int type);
}

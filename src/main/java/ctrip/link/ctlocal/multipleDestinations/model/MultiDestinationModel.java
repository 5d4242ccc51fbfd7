/*
 * Thin facade the presenter calls to start requests: each method forwards to the sender created
 * with this model, which posts asynchronously and reports through the given listener, so both
 * methods return before any result arrives.
 */
package ctrip.link.ctlocal.multipleDestinations.model;

import ctrip.link.ctlocal.multipleDestinations.interfaces.OnMultiDestinationDataCallbackListener;
import ctrip.link.ctlocal.multipleDestinations.sender.AroundCitiesSender;
import ctrip.link.ctlocal.multipleDestinations.sender.MultiDestinationSender;

public class MultiDestinationModel {

    private MultiDestinationSender sender = new MultiDestinationSender();
    private AroundCitiesSender senderAroundCities = new AroundCitiesSender();

    public void getMultiDestinationData(OnMultiDestinationDataCallbackListener listener) {
        sender.send(listener);
    }

    public void getAroundCities(int cityId, boolean canBeCachedFile, OnMultiDestinationDataCallbackListener listener) {
        senderAroundCities.send(cityId, canBeCachedFile, listener);
    }
}

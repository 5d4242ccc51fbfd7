/*
 * Mediates between the view and the network layer: getCityList and getAroundCities start requests
 * through MultiDestinationModel with this presenter as listener. The listener methods save
 * successful lists to file under keys that MultiDestinationUtils later reads, then wrap each
 * outcome in a Message. The Handler is built without a Looper argument, so it is bound to the
 * thread that constructs the presenter. It unpacks each Message and calls the matching
 * IMultiDestination method on that thread.
 */
package ctrip.link.ctlocal.multipleDestinations.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.interfaces.OnMultiDestinationDataCallbackListener;
import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.multipleDestinations.model.MultiDestinationModel;
import ctrip.link.ctlocal.util.SAVE;

import java.util.List;

public class MultiDestinationPresenter implements OnMultiDestinationDataCallbackListener {
    /**
     * Message.what codes; each listener method posts one and handleMessage switches on it.
     */
    private static final int MULTI_DESTINATION = 0;
    private static final int AROUND_CITIES = 1;
    private static final int ERROR_CITY_LIST = 2;
    private static final int ERROR_AROUND_CITIES = 3;
    private IMultiDestination multiDestination ;
    private MultiDestinationModel model = new MultiDestinationModel();
    private Context context;

    public MultiDestinationPresenter(IMultiDestination multiDestination, Context context) {
        this.multiDestination = multiDestination;
        this.context = context;
    }

    public void getCityList() {
        model.getMultiDestinationData(MultiDestinationPresenter.this);
    }

    public void getAroundCities(int cityId, boolean canBeCachedFile) {
        model.getAroundCities(cityId, canBeCachedFile, MultiDestinationPresenter.this);
    }

    /**
     * Saves the list before posting, so the cache under this key is already written when the view
     * hears of success; isInSupportList and the name lookups read it.
     */
    @Override
    public void requestCityListRes(List<DestinationCountry> destinationCountries) {
        SAVE.saveObjectToFile(context, "MULTI_DESTINATION_CITY_LIST", destinationCountries);
        Message msg = Message.obtain();
        msg.what = MULTI_DESTINATION;
        msg.obj = destinationCountries;
        handler.sendMessage(msg);
    }

    /**
     * The single around-cities key is overwritten on every success whatever the city id, so the
     * file holds only the latest response. cityId rides in arg1 and the flag in arg2 as 1 or 0.
     */
    @Override
    public void requestAroundCitiesRes(int cityId, boolean canBeCachedFile, List<AroundCity> aroundCities) {
        SAVE.saveObjectToFile(context, "MULTI_DESTINATION_AROUND_CITIES", aroundCities);
        Message msg = Message.obtain();
        msg.what = AROUND_CITIES;
        msg.obj = aroundCities;
        msg.arg1 = cityId;
        msg.arg2 = canBeCachedFile ? 1 : 0;
        handler.sendMessage(msg);
    }

    @Override
    public void setCityListError() {
        Message msg = Message.obtain();
        msg.what = ERROR_CITY_LIST;
        handler.sendMessage(msg);
    }

    /**
     * Packs the flag into arg1 and cityId into arg2, the reverse of the success message;
     * handleMessage unpacks each case in its own order, so both sides must change together.
     */
    @Override
    public void setAroundCitiesError(int cityId, boolean canBeCachedFile, int type) {
        Message msg = Message.obtain();
        msg.what = ERROR_AROUND_CITIES;
        msg.arg1 = canBeCachedFile ? 1 : 0;
        msg.arg2 = cityId;
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MULTI_DESTINATION:
                    multiDestination.getCityListSuccess((List<DestinationCountry>)msg.obj);
                    break;
                case AROUND_CITIES:
                    boolean canBeCachedFile;
                    canBeCachedFile = !(msg.arg2 != 1);
                    multiDestination.getAroundCitiesSuccess(msg.arg1, canBeCachedFile, (List<AroundCity>)msg.obj);
                    break;
                case ERROR_CITY_LIST:
                    multiDestination.getCityListFail();
                    break;
                case ERROR_AROUND_CITIES:
                    canBeCachedFile = msg.arg1 == 1;
                    multiDestination.getAroundCitiesFail(msg.arg2, canBeCachedFile);
                    break;
            }
        }
    };
}

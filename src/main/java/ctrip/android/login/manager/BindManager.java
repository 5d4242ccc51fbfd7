/*
 * Fetches the current user's Qunar binding info and reports it through the event bus instead of a
 * return value. instance() creates one BindManager on first call. getQunarBindInfo reads the user
 * id from the business cache, sends a SOA request, and posts a GetQunarBindInfoEvent from
 * whichever callback fires.
 */
package ctrip.android.login.manager;

import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.serverapi.GetBindInfo;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;

public class BindManager {
    private static BindManager instance;

    public static BindManager instance() {

        if (instance == null) {
            instance = new BindManager();
        }
        return instance;

    }

    public void getQunarBindInfo() {
        String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        SOAHTTPHelper.getInstance().sendRequest(new GetBindInfo.GetQunarBindRequest(uid), GetBindInfo.GetQunarBindResponse.class, new SOAHTTPHelper.HttpCallback<GetBindInfo.GetQunarBindResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                // On failure the event carries false and a null response, so subscribers must
                // check the flag before reading the response.
                CtripEventBus.post(new LoginEvents.GetQunarBindInfoEvent(false, null));
            }

            @Override
            public void onSuccess(GetBindInfo.GetQunarBindResponse getQunarBindResponse) {
                CtripEventBus.post(new LoginEvents.GetQunarBindInfoEvent(true, getQunarBindResponse));
            }
        });
    }

}

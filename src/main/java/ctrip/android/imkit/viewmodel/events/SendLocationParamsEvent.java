/*
 * Wraps an IMLocationParams object, stored by reference without copying or checks.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imkit.viewmodel.IMLocationParams;

public class SendLocationParamsEvent {
    public IMLocationParams params;

    public SendLocationParamsEvent(IMLocationParams params){
        this.params = params;
    }
}

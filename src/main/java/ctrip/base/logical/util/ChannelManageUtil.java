/*
 * Returns a phone number from the bus call "call/getNumber`", and falls back to the telephone
 * number tied to the install channel when the bus answer is null or empty.
 */
package ctrip.base.logical.util;

import android.content.Context;

import ctrip.base.core.bus.Bus;
import ctrip.business.util.ChannelUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

public class ChannelManageUtil {
	public static String getTelNumberStr(){
		Context sApplication = FoundationContextHolder.context.getApplicationContext();
		String returnNumber = (String)Bus.callData(sApplication, "call/getNumber");
        if(StringUtil.emptyOrNull(returnNumber)) {
          returnNumber = ChannelUtil.getChannelTelephone(sApplication);
        }
        return returnNumber;
	}
	
}

/*
 * Toggles the speaker when a headset is plugged in while the speaker is on, then broadcasts
 * CTRIP_SPEAKER_CHANGE to announce the switch.
 */
package ctrip.android.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.call.voip.VoIPLogWriter;
import ctrip.base.logical.component.controler.CtripAppController;

public class CtripVoipHeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null || !intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
			return;

		// State 1 means plugged in; unplugging (0) or a missing extra never changes the speaker.
		boolean hasHeadSet = intent.getIntExtra("state", 0) == 1;

		VoIPLogWriter.d("CtripVoipHeadsetReceiver");
		if (hasHeadSet && CtripAppController.isSpeakerOn()) {
			CtripAppController.toggleSpeaker();
			Intent speakerIntent = new Intent();
			speakerIntent.setAction("CTRIP_SPEAKER_CHANGE");
			context.sendBroadcast(speakerIntent);
		}

	}

}

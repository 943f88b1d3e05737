/*
 * Forwards ringer-mode change broadcasts to the most recently set EventCallBack. The callback sits
 * in a static field, so every instance of this receiver shares it, and each new registration
 * replaces the previous one.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class AudioManagerBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "MyBroadCastReceiver";
	static EventCallBack eventCallBack = null;
	Intent startIntent = null;

	public EventCallBack getEventCallBack() {
		return eventCallBack;
	}

	public void ringerModeEventCallBack(EventCallBack ringerEventCallBack) {
		eventCallBack = ringerEventCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
			// Normal mode is used when the broadcast carries no mode extra.
			int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
			if (eventCallBack != null) {
				eventCallBack.notifyRingerMode(ringerMode);
			}
		}
	}
}

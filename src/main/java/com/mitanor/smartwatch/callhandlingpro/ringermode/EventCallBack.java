/*
 * Receives a changed ringer mode as an AudioManager mode constant.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

public interface EventCallBack {
	void notifyRingerMode(int ringerMode);
}

/*
 * Second ringer-timer step: it reuses the hours step with the minutes layout and list, 60 items
 * opening at 30 when nothing is stored, and RingerModeSelectMode as the next control. Because that
 * class comes next, the inherited click also marks the next intent as overriding back.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

import android.content.Context;
import android.content.Intent;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;

/**
 * Second step of the ringer-timer editing: a list of the minutes 0 to 59; a click stores the
 * minutes and opens RingerModeSelectMode for the target mode.
 */
public class RingerModeEditMinutesListControlExtension extends RingerModeEditHoursListControlExtension {

	public RingerModeEditMinutesListControlExtension(final Context context, final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent, R.layout.layout_ringermode_minutes_list,
				R.id.listViewMinutes, R.layout.item_ringermode_minutes_list, R.id.minute, 60,
				R.string.preference_key_ringermode_minutes, 30, RingerModeSelectMode.class);
	}
}

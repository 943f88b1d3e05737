/*
 * Formats a timestamp as a localized relative phrase, and checks whether a string holds only
 * digits and '+'.
 */
package com.mitanor.smartwatch.calllog.data;

import android.content.Context;
import android.content.res.Resources;

import com.mitanor.smartwatch.callhandlingpro.R;

public class HelperUtils {

	private static final int _A_SECOND = 1000;
	private static final int _A_MINUTE = 60 * _A_SECOND;
	private static final int _AN_HOUR = 60 * _A_MINUTE;
	private static final int _A_DAY = 24 * _AN_HOUR;

	public String getTimeAgo(long time, Context context) {

		// Values below 10^12 are treated as seconds and scaled to milliseconds, so 5 becomes 5000.
		// Future or non-positive times return early.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = getCurrentTime(context);
		if (time > now || time <= 0) {
			return "";
		}

		String timeAgo;
		Resources res = context.getResources();
		long time_difference = now - time;
		// Under a minute reads as just now, and under 50 minutes counts minutes. From 50 minutes
		// to a day counts hours, with Math.max turning 55 minutes (which divides to 0) into 1
		// hour. From 24 to 48 hours reads as yesterday, and beyond that whole days are counted, so
		// 75 hours gives 3 days.
		if (time_difference < _A_MINUTE) {
			// Now
			timeAgo = res.getString(R.string.just_now);
		} else if (time_difference < (50 * _A_MINUTE)) {
			// minutes ago
			int tempMin = (int) (time_difference / _A_MINUTE);
			timeAgo = res.getString(R.string.time_ago,
					res.getQuantityString(R.plurals.minutes, tempMin, tempMin));
		} else if (time_difference < _A_DAY) {
			// hours ago
			// at least one hour from 50 minutes on
			int tempHour = Math.max(1, (int) (time_difference / _AN_HOUR));
			timeAgo = res.getString(R.string.time_ago,
					res.getQuantityString(R.plurals.hours, tempHour, tempHour));
		} else if (time_difference < (2 * _A_DAY)) {
			// yesterday
			timeAgo = res.getString(R.string.yesterday);
		} else {
			// days ago
			int tempDay = (int) (time_difference / _A_DAY);
			timeAgo = res.getString(R.string.time_ago,
					res.getQuantityString(R.plurals.days, tempDay, tempDay));
		}
		return timeAgo;
	}

	public static long getCurrentTime(Context context) {
		return System.currentTimeMillis();
	}

	/**
	 * '+' is accepted anywhere and any number of times, so "1+2" and "++" both pass. A null string
	 * throws.
	 */
	public boolean isNumeric(String str) {
		boolean rtnValue = true;

		// checking for numeric value
		Character allowedChar = '+';
		for (char c : str.toCharArray()) {
			if (c != allowedChar && !Character.isDigit(c)) {
				rtnValue = false;
				break;
			} else {
				rtnValue = true;
			}
		}

		return rtnValue;
	}
}

/*
 * Builds the image Bundles that set a background on the watch layout, and reads or writes the
 * app's layout and display preferences in the default SharedPreferences. Layout and background
 * choices are stored as strings and parsed to int on read, with "0" as the default. A stored value
 * that is not a number therefore makes those getters throw NumberFormatException. Setters use
 * commit, which writes synchronously, and the returned success flag is ignored.
 */
package com.mitanor.smartwatch.callhandlingpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

public class AppUtils {
	
	
	/**
	 * The optional flag picks the target view. Passing true targets imageCallerBackground2; no
	 * argument, false or a null array targets imageCallerBackground. The bundle carries the view
	 * id under "layout_reference" and the drawable's URI string under "data_uri".
	 */
	public Bundle getBackgroundBundle(Context mContext, boolean... p_secondBackground) {
		Bundle imageBundleBackground = new Bundle();
		
		int backImg = R.id.imageCallerBackground;
		if((p_secondBackground != null) && (p_secondBackground.length > 0) && (p_secondBackground[0])) {
			backImg = R.id.imageCallerBackground2;
		}
		imageBundleBackground.putInt("layout_reference", backImg);
		
		int image = R.drawable.background_dark;
		// Values 0 to 6 and 99 each select a drawable. Any other value keeps the dark background,
		// the same as 0.
		switch (getBackgroundLayoutPreference(mContext)) {
		case 1:
			image = R.drawable.background_black;
			break;
		case 0:
			image = R.drawable.background_dark;
			break;
		case 2:
			image = R.drawable.background_blue;
			break;
		case 3:
			image = R.drawable.background_green;
			break;
		case 4:
			image = R.drawable.background_orange;
			break;
		case 5:
			image = R.drawable.background_purple;
			break;
		case 6:
			image = R.drawable.background_red;
			break;
		case 99:
			image = R.drawable.background_white;
			break;
		}
		imageBundleBackground.putString("data_uri", ExtensionUtils.getUriString(mContext, image));
		return imageBundleBackground;
	}

	/**
	 * Same bundle shape as getBackgroundBundle, but always uses the white drawable on the first
	 * background view and ignores the preference.
	 */
	public Bundle getBackgroundBundleWhite(Context mContext) {
		Bundle imageBundleBackground = new Bundle();
		
		imageBundleBackground.putInt("layout_reference", R.id.imageCallerBackground);
		imageBundleBackground.putString("data_uri", ExtensionUtils.getUriString(mContext, R.drawable.background_white));
		
		return imageBundleBackground;
	}

	public int getBackgroundLayoutPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return Integer.parseInt(customSharedPreference.getString(mContext.getString(R.string.preference_screen_app_background_layout_key), "0"));
	}

	public int getLayoutPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return Integer.parseInt(customSharedPreference.getString(mContext.getString(R.string.preference_screen_app_layout_key), "0"));
	}

	public void setLayoutPreference(Context mContext, String modeValue) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(mContext.getString(R.string.preference_screen_app_layout_key), modeValue);
		editor.commit();
	}

	public int getDialerLayoutPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return Integer.parseInt(customSharedPreference.getString(mContext.getString(R.string.preference_dialer_layout_key), "0"));
	}

	public void setDialerLayoutPreference(Context mContext, String modeValue) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(mContext.getString(R.string.preference_dialer_layout_key), modeValue);
		editor.commit();
	}
	
	/**
	 * Unset boolean preferences default to true for round pictures and dialer search, and to false
	 * for the ringer-mode timer.
	 */
	public boolean getContactPicturesRoundPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return customSharedPreference.getBoolean(mContext.getString(R.string.preference_key_contact_pictures_round),true);
	}
	
	public boolean getShowDialerSearchPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return customSharedPreference.getBoolean(mContext.getString(R.string.preference_key_dialer_search),true);
	}
	
	public boolean getShowRingerModeTimerPreference(Context mContext) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return customSharedPreference.getBoolean(mContext.getString(R.string.preference_key_ringermode_show),false);
	}
	
	
	
}

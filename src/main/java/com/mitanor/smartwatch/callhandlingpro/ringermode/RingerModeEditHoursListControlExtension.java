/*
 * Runs one step of editing the ringer timer as a list on the watch. The item at position n reads
 * n, the list opens at the value stored under a preference key, and a click stores the clicked
 * position under that key and moves on to the next step. The protected constructor takes the
 * layout, list, item, count, key, default and next step, so the minutes step reuses all of this.
 * Each step replaces the previous one without history.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * First step of the ringer-timer editing: a list of the hours 0 to 23, at the stored hours; a
 * click stores the hours and opens the minutes list. The editing steps are not kept for the back
 * key, so once the editing is back on the ringer screen, back leaves it.
 */
public class RingerModeEditHoursListControlExtension extends ManagedControlExtension {

	AppUtils appHelper = new AppUtils();

	/**
	 * Layout, list and item ids that the host uses to address this step's views.
	 */
	private final int mLayout;
	private final int mListView;
	private final int mItemLayout;
	private final int mItemText;
	/**
	 * Number of list items; positions run from 0 to count-1 and are themselves the stored values.
	 */
	private final int mCount;
	private final int mPreferenceKey;
	/**
	 * Position the list opens at when nothing is stored yet.
	 */
	private final int mDefaultPosition;
	/**
	 * Class of the next control; it must have the four-argument constructor that
	 * ControlManagerSmartWatch2 uses to build controls.
	 */
	private final Class<?> mNextControl;

	public RingerModeEditHoursListControlExtension(final Context context, final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		// Hours: 24 items, opening at 0 when nothing is stored, followed by the minutes list.
		this(context, hostAppPackageName, controlManager, intent, R.layout.layout_ringermode_hour_list,
				R.id.listViewHours, R.layout.item_ringermode_hours_list, R.id.hour, 24,
				R.string.preference_key_ringermode_hours, 0, RingerModeEditMinutesListControlExtension.class);
	}

	protected RingerModeEditHoursListControlExtension(final Context context, final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent, int layout, int listView,
			int itemLayout, int itemText, int count, int preferenceKey, int defaultPosition, Class<?> nextControl) {
		super(context, hostAppPackageName, controlManager, intent);
		mLayout = layout;
		mListView = listView;
		mItemLayout = itemLayout;
		mItemText = itemText;
		mCount = count;
		mPreferenceKey = preferenceKey;
		mDefaultPosition = defaultPosition;
		mNextControl = nextControl;
	}

	@Override
	public void onResume() {
		Bundle[] data = { appHelper.getBackgroundBundle(mContext) };
		showLayout(mLayout, data);
		sendListCount(mListView, mCount);
		// Because each position equals its value, a stored 7 opens the list at the item that reads
		// 7.
		sendListPosition(mListView, preferences().getInt(mContext.getString(mPreferenceKey), mDefaultPosition));
	}

	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition) {
		// Requests for any other list, or for position -1, are ignored.
		if (layoutReference == mListView && listItemPosition != -1) {
			Bundle textBundle = new Bundle();
			textBundle.putInt("layout_reference", mItemText);
			textBundle.putString("text_from extension", String.valueOf(listItemPosition));

			ControlListItem item = new ControlListItem();
			item.layoutReference = mListView;
			item.dataXmlLayout = mItemLayout;
			item.listItemPosition = listItemPosition;
			// The item id is also the position, so a click can use either one.
			item.listItemId = listItemPosition;
			item.layoutData = new Bundle[] { textBundle };
			sendListItem(item);
		}
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
		// Only click type 0 acts; every other click type is ignored.
		if (clickType == 0) {
			// commit writes the value before startControl runs, so the next step's onResume reads
			// the new value. Passing false destroys this step, and the next intent sets
			// EXTENSION_NO_HISTORY, so the next step is destroyed too when it moves on; the edit
			// leaves nothing on the back stack.
			preferences().edit().putInt(mContext.getString(mPreferenceKey), listItem.listItemPosition).commit();
			// RingerModeSelectMode handles the back key itself, returning to the ringer screen.
			mControlManager.startControl(new Intent(mContext, mNextControl)
					.putExtra(EXTENSION_OVERRIDES_BACK, mNextControl == RingerModeSelectMode.class)
					.putExtra(EXTENSION_NO_HISTORY, true), false);
		}
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
}

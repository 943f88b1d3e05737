/*
 * Shows the starred contacts as a gallery on SmartWatch 2, one item per row of a cursor that is
 * opened on resume and closed on pause, and sends each photo and name when the host asks for an
 * item. While the stored call state is ringing or off-hook it opens the call screen instead. A
 * gallery click opens the contact by its id. The options key shows a one-item menu; choosing it
 * flips the stored start-page layout and restarts the start control without keeping this gallery.
 */
package com.mitanor.smartwatch.callhandlingpro.startpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.StartControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.extension.ControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.controls.PhoneBookContactControl;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * Gallery form of the start page: the starred contacts with photo and name; a click opens the
 * contact, and the menu switches back to the list start page.
 */
public class StartPageControl extends ManagedControlExtension {

	AppUtils appHelper = new AppUtils();

	PhonebookData contactsData = new PhonebookData(mContext);

	HelperUtils helper = new HelperUtils();

	/**
	 * Reused for every menu; its single item is rebuilt each time the options key is released.
	 */
	Bundle[] mMenuItemsIcons = new Bundle[1];

	/**
	 * Open only between onResume and onPause; null when there are no starred contacts.
	 */
	private Cursor mGalleryContent = null;

	public StartPageControl(final Context context, final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	@Override
	public void onResume() {
		// A ringing or off-hook call hands over to the call screen, as on the list start page.
		if (getCurrentStatePreference() == TelephonyManager.CALL_STATE_OFFHOOK || getCurrentStatePreference() == TelephonyManager.CALL_STATE_RINGING) {
			// The one-argument form pushes this page onto the back stack.
			mControlManager.startControl(new Intent(mContext, ControlSmartWatch2.class));
			return;
		}

		Bundle[] data = { appHelper.getBackgroundBundle(mContext) };
		showLayout(R.layout.layout_startpage_contacts_gallery, data);

		// getContacts gives null when there is no starred contact.
		mGalleryContent = contactsData.getContacts(true, "");
		// With no cursor the host is told the gallery has 0 items.
		sendListCount(R.id.galleryStartPage, mGalleryContent == null ? 0 : mGalleryContent.getCount());
		sendListPosition(R.id.galleryStartPage, 0);
	}

	@Override
	public void onPause() {
		if (mGalleryContent != null && !mGalleryContent.isClosed()) {
			// Closed on every pause; the next onResume queries again.
			mGalleryContent.close();
		}
	}

	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition) {
		// Other lists, position -1 and a missing cursor all send nothing.
		if (layoutReference != R.id.galleryStartPage || listItemPosition == -1 || mGalleryContent == null) {
			return;
		}
		mGalleryContent.moveToPosition(listItemPosition);
		// contact_id comes from the cursor row and becomes the item id, so a later click can open
		// the contact without the cursor.
		int contactId = mGalleryContent.getInt(mGalleryContent.getColumnIndex("contact_id"));

		ControlListItem item = new ControlListItem();
		item.layoutReference = R.id.galleryStartPage;
		item.dataXmlLayout = R.layout.item_startpage_contacts_gallery;
		item.listItemPosition = listItemPosition;
		item.listItemId = contactId;

		Bundle imageBundle = new Bundle();
		imageBundle.putInt("layout_reference", R.id.thumbnail);
		imageBundle.putByteArray("data", helper.getContactPhoto(mContext, contactId, 100).toByteArray());

		Bundle titleBundle = new Bundle();
		titleBundle.putInt("layout_reference", R.id.title);
		titleBundle.putString("text_from extension", mGalleryContent.getString(mGalleryContent.getColumnIndex("display_name")));

		item.layoutData = new Bundle[] { imageBundle, titleBundle };
		sendListItem(item);
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
		// Only click type 0 opens the contact. The one-argument startControl pushes the gallery,
		// so back returns to it.
		if (clickType == 0) {
			Intent intent = new Intent(mContext, PhoneBookContactControl.class);
			intent.putExtra(PhoneBookContactControl.EXTRA_CONTACT_ID, listItem.listItemId);
			mControlManager.startControl(intent);
		}
	}

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		// options key released
		if (action == 1 && keyCode == 8) {
			mMenuItemsIcons[0] = new Bundle();
			mMenuItemsIcons[0].putInt("menuItemId", 0);
			mMenuItemsIcons[0].putString("menuItemIcon",
					ExtensionUtils.getUriString(mContext, R.drawable.ic_action_tiles_large_white));
			showMenu(mMenuItemsIcons);
		}
	}

	@Override
	public void onMenuItemSelected(int menuItemId) {
		if (menuItemId == 0) {
			// Flips the layout preference: a stored 0 becomes "1", and anything else becomes "0".
			appHelper.setLayoutPreference(mContext, appHelper.getLayoutPreference(mContext) == 0 ? "1" : "0");
			// Passing false means the gallery is paused, stopped and destroyed instead of kept, so
			// back does not return to the old form.
			mControlManager.startControl(new Intent(mContext, StartControlExtension.class), false);
		}
	}

	private int getCurrentStatePreference() {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing preference reads as idle.
		return customSharedPreference.getInt(mContext.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_IDLE);
	}
}

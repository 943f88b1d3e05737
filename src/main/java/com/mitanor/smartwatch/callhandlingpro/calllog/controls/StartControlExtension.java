/*
 * Shows the extension's start screen and routes the user to the other controls. onResume picks one
 * of four paths. A stored ringing or off-hook call state hands over to ControlSmartWatch2,
 * EXTRA_START_CALLLOG opens the call log gallery, and a nonzero layout preference opens
 * StartPageControl. Otherwise it renders a list screen filled from the cursor returned by
 * contactsData.getContacts and wires four image buttons. The host fetches list rows one position
 * at a time through onRequestListItem, which reads the cursor opened in onResume and closed in
 * onPause. The options key shows a one-item menu that flips the layout preference and switches to
 * the gallery start page.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.dialer.DialerAbcControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.dialer.DialerSimpleControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.extension.AnswerReceiver;
import com.mitanor.smartwatch.callhandlingpro.extension.CallEventCallBack;
import com.mitanor.smartwatch.callhandlingpro.extension.ControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.ringermode.RingerModeControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.startpage.StartPageControl;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.controls.PhoneBookContactControl;
import com.mitanor.smartwatch.phonebook.controls.PhoneBookListControlExtension;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.io.ByteArrayOutputStream;

/**
 * Start screen control showing the starred contacts and buttons that open
 * the other controls of the extension.
 */
public class StartControlExtension extends ManagedControlExtension implements
		CallEventCallBack {

	/**
	 * Boolean extra read in onResume; when true and no call is ringing or off-hook,
	 * CallLogDetailsGalleryControl is started instead of this screen.
	 */
	public static final String EXTRA_START_CALLLOG = "EXTRA_START_CALLLOG";

	AppUtils appHelper = new AppUtils();

	private AnswerReceiver answerReceiver = null;

	/**
	 * Set only on the list-screen branch of onResume, by setupClickables; onObjectClick forwards
	 * every watch click to it.
	 */
	private ControlViewGroup mLayout = null;

	// Contacts data
	PhonebookData contactsData = new PhonebookData(mContext);

	HelperUtils helper = new HelperUtils();

	/**
	 * Assigned only when the cursor has rows; onRequestListItem serves only requests carrying this
	 * reference.
	 */
	int listViewId;

	int pageLayout;

	Bundle[] mMenuItemsIcons = new Bundle[1];

	/**
	 * Opened on each list-screen resume and closed in onPause, or at once when it has no rows;
	 * createControlListItem reads rows from it by position.
	 */
	private Cursor mListContent = null;
	
	/**
	 * Only ever set to true, once a resume found rows in the cursor.
	 */
	boolean showStarredContacts = false;
	

	/**
	 * Updated on each selection, reset to 0 when the list is shown, and written into the intent on
	 * pause.
	 */
	protected int mLastKnownPosition = 0;

	private Handler mHandler = new Handler();

	/**
	 * Create the start control.
	 * 
	 * @param context
	 *            The context.
	 * @param hostAppPackageName
	 *            Package name of the host application.
	 * @param controlManager
	 *            The control manager.
	 * @param intent
	 *            The intent that started the control.
	 */
	public StartControlExtension(final Context context,
			final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	@Override
	public void onResume() {

		boolean startCalllog = getIntent().getBooleanExtra(
				EXTRA_START_CALLLOG, false);

		// Layout preference 0 keeps this list screen; any other value means the gallery start
		// page, the value onMenuItemSelected toggles.
		boolean startpageGallery = false;

		// check which startpage to use (gallery or non-gallery)!
		if (appHelper.getLayoutPreference(mContext) == 0)
			startpageGallery = false;
		else
			startpageGallery = true;
		
		// A stored ringing or off-hook state takes precedence over every other start choice and hands
		// over to ControlSmartWatch2 without building this screen.
		if(getCurrentStatePreference() == TelephonyManager.CALL_STATE_OFFHOOK || getCurrentStatePreference() == TelephonyManager.CALL_STATE_RINGING) {
			Intent control = new Intent(mContext, ControlSmartWatch2.class);
			mControlManager.startControl(control);
		} else if (startCalllog) {
			Intent control = new Intent(mContext,
					CallLogDetailsGalleryControl.class);
			mControlManager.startControl(control, false);
		} else if (startpageGallery) {
			Intent control = new Intent(mContext, StartPageControl.class);
			mControlManager.startControl(control, false);
		} else {

			getIntent().getStringExtra("EXTRA_START_CONTROL");

			// One bundle carrying the background, passed as layout data to showLayout.
			Bundle[] data = new Bundle[1];
			data[0] = appHelper.getBackgroundBundle(mContext);

			pageLayout = R.layout.layout_test_list_start;

			showLayout(pageLayout, data);

			// Must follow the pageLayout assignment, because setupClickables inflates pageLayout
			// to find the buttons.
			setupClickables(mContext);

			// Get contacts from contacts provider using selection
			mListContent = contactsData.getContacts(true, "");

			// An empty cursor is closed at once and the flag stays unset, so no list count is sent
			// and the list shows no rows.
			if (mListContent != null) {
				if (mListContent.getCount() == 0) {

					if (mListContent != null && !mListContent.isClosed())
						mListContent.close();

				} else {
					showStarredContacts = true;
				}
			}

			if (showStarredContacts) {
				try {

					if (mListContent != null && mListContent.getCount() > 0) {

						listViewId = R.id.listViewStarredContactsListStartScreen;

						// After the count is sent, the host asks for rows through
						// onRequestListItem, one call per position it shows.
						sendListCount(listViewId, mListContent.getCount());

						mLastKnownPosition = 0;
						// Each resume starts the list at the top.
						sendListPosition(listViewId, 0);
					}
				} catch (Exception e) {
					Log.e("StartControlExtension", "onResume() Exception 2: "
							+ e);
					e.printStackTrace();
				}
			}

		}
	}
	

	@Override
	public void onPause() {
		super.onPause();

		// Stores the last selected row under EXTRA_INITIAL_POSITION in this control's intent.
		getIntent().putExtra("EXTRA_INITIAL_POSITION", mLastKnownPosition);

		// onResume opens a new cursor
		if (mListContent != null && !mListContent.isClosed())
			mListContent.close();

	}


	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		// A reference of -1 means the click did not land on a layout object, so nothing is
		// forwarded.
		if (event.getLayoutReference() == -1)
			return;
		mLayout.onClick(event.getLayoutReference());
	}

	/**
	 * Inflates the same layout locally into a ControlViewGroup and attaches listeners to four
	 * image buttons. Watch clicks reach these listeners only through onObjectClick, which passes
	 * the clicked object's id to mLayout.onClick.
	 */
	private void setupClickables(Context context) {
		/*
		 * Get control object by its ID or supply all supported click actions on
		 * all objects to onClick()
		 */
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(pageLayout, null);
		mLayout = parseLayout(layout);
		if (mLayout != null) {
			ControlView callLogStartAppButton = mLayout
					.findViewById(R.id.imageViewStartCallLog);
			callLogStartAppButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {

							Intent intent = new Intent(mContext,
									ListControlExtension.class);
							mControlManager.startControl(intent);

						}
					});

			ControlView phoneBookStartAppButton = mLayout
					.findViewById(R.id.imageViewPhoneBook);
			phoneBookStartAppButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {

							Intent intent = new Intent(mContext,
									PhoneBookListControlExtension.class);

							intent.putExtra(PhoneBookListControlExtension.EXTRA_SHOW_STARRED_CONTACTS,
									false);
							mControlManager.startControl(intent);
						}
					});

			ControlView ringerModeStartAppButton = mLayout
					.findViewById(R.id.imageViewVibrate);
			ringerModeStartAppButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {

							Intent intent = new Intent(mContext,
									RingerModeControlSmartWatch2.class);
							mControlManager.startControl(intent);


						}
					});

			ControlView dialerStartAppButton = mLayout
					.findViewById(R.id.imageViewDialer);
			dialerStartAppButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {

							Intent intent;
							// Dialer layout preference 0 opens the ABC dialer; any other value
							// opens the simple dialer.
							if (appHelper.getDialerLayoutPreference(mContext) == 0)
								intent = new Intent(mContext,
										DialerAbcControlSmartWatch2.class);
							else
								intent = new Intent(mContext,
										DialerSimpleControlSmartWatch2.class);
							mControlManager.startControl(intent);
						}
					});
		}

	}

	@Override
	public void onRequestListItem(final int layoutReference,
			final int listItemPosition) {
		// A -1 reference or position carries no row to send.
		if (layoutReference == -1 || listItemPosition == -1)
			return;

		// Only the list set up in onResume is served; other references are ignored.
		if (layoutReference == listViewId) {

			final ControlListItem item = createControlListItem(listItemPosition);
			if (item != null)
				sendListItem(item);
		}
	}

	@Override
	public void onListItemSelected(ControlListItem listItem) {
		super.onListItemSelected(listItem);

		// Kept so onPause can store it in the intent.
		mLastKnownPosition = listItem.listItemPosition;
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType,
			int itemLayoutReference) {

		// short click opens the contact
		if (clickType == 0) {

			Intent intent = new Intent(mContext,
					PhoneBookContactControl.class);
			// listItemId holds the contact_id that createControlListItem read from the cursor.
			intent.putExtra(PhoneBookContactControl.EXTRA_CONTACT_ID, listItem.listItemId);
			intent.putExtra(
					PhoneBookContactControl.EXTRA_INITIAL_POSITION,
					listItem.listItemPosition);
			mControlManager.startControl(intent);

		}
	}

	/**
	 * Moves the cursor to the requested position, reads contact_id, and builds an item of layout
	 * item_list_start holding one image bundle for thumbnailContact. A positive id gets a 42-pixel
	 * photo from HelperUtils.getContactPhoto. Otherwise the social_person drawable is sent as a
	 * URI. Any exception is logged and null is returned, so onRequestListItem sends nothing for
	 * that position.
	 */
	protected ControlListItem createControlListItem(final int position) {
		ControlListItem item = null;
		try {
			int idIdx = mListContent
					.getColumnIndex("contact_id");

			mListContent.moveToPosition(position);

			final int contactId = mListContent.getInt(idIdx);

			item = new ControlListItem();
			item.layoutReference = listViewId;

			item.dataXmlLayout = R.layout.item_list_start;

			item.listItemPosition = position;
			item.listItemId = contactId;

			// Build image data
			Bundle imageBundle = new Bundle();
			imageBundle.putInt("layout_reference", R.id.thumbnailContact);
			// When getContactPhoto returns null, the bundle carries only the layout reference.
			if (contactId > 0) {
				ByteArrayOutputStream baos = helper.getContactPhoto(
						mContext, contactId, 42);
				if (baos != null) {
					imageBundle.putByteArray("data",baos.toByteArray());
				}
			}
			else
			{
				imageBundle.putString("data_uri", ExtensionUtils.getUriString(mContext, R.drawable.social_person));
			}


			// Add data to layout
			item.layoutData = new Bundle[1];
			item.layoutData[0] = imageBundle;

			return item;
		} catch (Exception e) {
			Log.e("StartControlExtension",
					"createControlListItem() Exception 2: " + e);
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Reads the stored state, idle when it was never written.
	 */
	private int getCurrentStatePreference()
	{
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return customSharedPreference.getInt(mContext.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_IDLE);
	}
	
	@Override
	public void notifyCall(String phoneNumber, int currentState) {
		// Uses the same stored-state test as onResume, so a ringing or off-hook call switches to
		// ControlSmartWatch2 even while this screen is showing.
		if(getCurrentStatePreference() == TelephonyManager.CALL_STATE_OFFHOOK || getCurrentStatePreference() == TelephonyManager.CALL_STATE_RINGING) {
			Intent control = new Intent(mContext, ControlSmartWatch2.class);
			mControlManager.startControl(control);
		}
	}

	/**
	 * Rebuilt each time the options key is released; the single item has id 0, which
	 * onMenuItemSelected handles.
	 */
	private void initializeMenus() {
		mMenuItemsIcons[0] = new Bundle();
		mMenuItemsIcons[0].putInt("menuItemId", 0);
		mMenuItemsIcons[0]
				.putString(
						"menuItemIcon",
						ExtensionUtils
								.getUriString(
										mContext,
										R.drawable.ic_action_tiles_large_white));
	}

	@Override
	public void onMenuItemSelected(int menuItemId) {
		// Flips the layout preference as a string. For example, a current value of 0 writes "1",
		// and StartPageControl is started, matching the gallery branch that onResume takes for
		// nonzero values.
		if (menuItemId == 0) {

			String newMode = "";

			if (appHelper.getLayoutPreference(mContext) == 0)
				newMode = "1";
			else
				newMode = "0";

			appHelper.setLayoutPreference(mContext, newMode);

			Intent control = new Intent(mContext, StartPageControl.class);
			mControlManager.startControl(control, false);
		}
	}

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		// options key released
		if (action == 1
				&& keyCode == 8) {
			initializeMenus();
			showMenu(mMenuItemsIcons);
		}
	}

}

/*
 * Shows the call screen for SmartWatch 2 by sending the host a layout id plus bundles of texts and
 * an image. Like the older screen, it takes the state and number stored in the default shared
 * preferences on each resume or call event. Answer and end come back as object clicks on the
 * layout's buttons and are passed to TelecomManager. When the stored state is idle, it hands over
 * to the start control through the control manager and is destroyed rather than kept for back.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.StartControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

/**
 * Call screen on SmartWatch 2: a ringing call with caller, photo, answer and end; an ongoing call
 * with caller and end. When the call ends it opens the call summary or the start screen.
 */
public class ControlSmartWatch2 extends ManagedControlExtension {

	AppUtils appHelper = new AppUtils();

	HelperUtils helper = new HelperUtils();

	/**
	 * Field initialisers run after the superclass constructor, so mContext is already set when
	 * this is built.
	 */
	callLogData logData = new callLogData(mContext);

	public ControlSmartWatch2(final Context context, final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	@Override
	public void onResume() {
		showCallState();
	}

	@Override
	public void notifyCall(String phonenumber, int state) {
		showCallState();
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		// Clicks on any object other than these two buttons are ignored.
		TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
		if (event.getLayoutReference() == R.id.imageButtonAnswer) {
			telecomManager.acceptRingingCall();
		} else if (event.getLayoutReference() == R.id.imageButtonEndCall) {
			telecomManager.endCall();
		}
	}

	/**
	 * Shows the stored call state; after the call, the call-log summary when "show summary after
	 * call" is on, else the start screen.
	 */
	private void showCallState() {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		int state = customSharedPreference.getInt(mContext.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_IDLE);
		String number = customSharedPreference.getString(mContext.getString(R.string.preference_current_phone_number), null);

		if (state == TelephonyManager.CALL_STATE_IDLE) {
			// EXTRA_START_CALLLOG carries the "show summary after call" setting, which is true
			// when it was never set.
			Intent intent = new Intent(mContext, StartControlExtension.class);
			intent.putExtra(StartControlExtension.EXTRA_START_CALLLOG, customSharedPreference.getBoolean(
					mContext.getString(R.string.preference_key_show_summary_after_call), true));
			// Passing false means the call screen is paused, stopped and destroyed instead of
			// pushed, so back from the start page cannot return to a finished call.
			mControlManager.startControl(intent, false);
			// Return here because this control has just been destroyed; nothing more is shown from
			// it.
			return;
		}

		long contactId = number != null && number.length() > 0 ? logData.fetchContactIdFromPhoneNumber(number) : -1;
		String name = getCallerName(mContext, number, contactId);

		Bundle nameBundle = new Bundle();
		nameBundle.putInt("layout_reference", R.id.control_current_display_name);
		// Each bundle pairs a view id in the layout with the text or image data for that view.
		nameBundle.putString("text_from extension", name);

		Bundle numberBundle = new Bundle();
		numberBundle.putInt("layout_reference", R.id.control_current_number);
		// The number is null when none is stored; in that case the name line shows the
		// private-number text.
		numberBundle.putString("text_from extension", number);

		if (state == TelephonyManager.CALL_STATE_RINGING) {
			Bundle photoBundle = new Bundle();
			photoBundle.putInt("layout_reference", R.id.imageContactImage);
			// Only a contact id above 0 gets its photo sent as bytes; any other id gets the
			// default user icon by URI.
			if (contactId > 0) {
				photoBundle.putByteArray("data", helper.getContactPhoto(mContext, contactId).toByteArray());
			} else {
				photoBundle.putString("data_uri", ExtensionUtils.getUriString(mContext, R.drawable.ic_action_user_black_42));
			}

			Bundle[] data = { nameBundle, numberBundle, photoBundle, appHelper.getBackgroundBundle(mContext) };
			showLayout(R.layout.control_call_ringing2, data);
		} else {
			Bundle[] data = { nameBundle, numberBundle, appHelper.getBackgroundBundle(mContext) };
			showLayout(R.layout.control_call_ongoing2, data);
		}
	}

	/**
	 * The caller's contact name, the number when no contact has it, or the private-number text
	 * when there is no number. The first SmartWatch's call screen shows it too.
	 */
	static String getCallerName(Context context, String number, long contactId) {
		// Example: ("0301234", -1) returns "0301234". (null, 12) and ("", 12) return the
		// private-number text without touching contacts. A contact id whose name lookup gives null
		// also falls back to the number.
		if (number == null || number.length() == 0) {
			return context.getString(R.string.txt_private_number);
		}
		String contactName = contactId > 0 ? HelperUtils.getContactName(context,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)) : null;
		return contactName != null ? contactName : number;
	}
}

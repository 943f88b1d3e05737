/*
 * Serves as the base for the call-log controls. It holds the control manager and the intent that
 * started the control, and it reacts to call events. The constructor links a new AnswerReceiver to
 * this instance as its CallEventCallBack. When notifyCall fires, the current call state is read
 * from the default shared preferences. If that state is off-hook or ringing, the manager starts
 * ControlSmartWatch2 in place of the current control.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.extension.AnswerReceiver;
import com.mitanor.smartwatch.callhandlingpro.extension.CallEventCallBack;
import com.mitanor.smartwatch.callhandlingpro.extension.ControlSmartWatch2;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

public class ManagedControlExtension extends ControlExtension implements
		CallEventCallBack {

	public static final String EXTENSION_OVERRIDES_BACK = "EXTENSION_OVERRIDES_BACK";
	public static final String EXTENSION_NO_HISTORY = "EXTENSION_NO_HISTORY";

	/**
	 * This receiver is created once for each control, and its callback points back at this
	 * instance.
	 */
	private AnswerReceiver answerReceiver = null;
	/** Instance of the control manager. */
	protected ControlManagerSmartWatch2 mControlManager;
	private Intent mIntent;

	
	public ManagedControlExtension(Context context,
			String hostAppPackageName,
			ControlManagerSmartWatch2 controlManager, Intent intent) {
		super(context, hostAppPackageName);
		// getIntent returns this same object. Subclasses put their scroll position into its
		// extras, so the value stays with this control instance.
		mIntent = intent;
		mControlManager = controlManager;
		
		answerReceiver = new AnswerReceiver(); 
		answerReceiver.setCallEventCallBack(this);
	}
	/**
	 * Get the intent that started this extension.
	 * 
	 * @return The intent.
	 */
	public Intent getIntent() {
		return mIntent;
	}
	
	/**
	 * Both arguments are ignored. The decision rests only on the stored state, which is read from
	 * preferences up to twice for each call.
	 */
	@Override
	public void notifyCall(String phonenumber, int state) {
		// switch to the call control while a call is off-hook or ringing
		if(getCurrentStatePreference() == TelephonyManager.CALL_STATE_OFFHOOK || getCurrentStatePreference() == TelephonyManager.CALL_STATE_RINGING)
		{ 
			Intent  i = new Intent(mContext, ControlSmartWatch2.class); 
			mControlManager.startControl(i);
		} 
	}
    
	/*================================================ screen on preference ======================================================*/
	private int getScreenOnPreference() {
		// The preference is stored as a string and parsed to an int. The default is "3" when the
		// key is absent, and a non-numeric value throws NumberFormatException.
		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return Integer.parseInt(customSharedPreference.getString(
				mContext.getString(R.string.preference_screen_key), "3"));
	}
	private int getCurrentStatePreference() {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Defaults to idle when never written, so notifyCall then starts nothing.
		return customSharedPreference.getInt(
				mContext.getString(R.string.preference_current_state),
				TelephonyManager.CALL_STATE_IDLE);
	}
}

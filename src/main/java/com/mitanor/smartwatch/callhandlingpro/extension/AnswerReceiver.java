/*
 * Reacts to call broadcasts: phone-state changes and new outgoing calls. For ringing, for outgoing
 * calls when allowed, and for idle when the summary screen is enabled, it broadcasts start
 * requests to both watch host apps. Each event records the number, the TelephonyManager call state
 * and an outgoing flag in the default SharedPreferences. It then passes the number and state to
 * the shared CallEventCallBack, if one is set. Preferences are committed before the callback
 * fires, so a callback that reads them sees the new values.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.StartControlExtension;

public class AnswerReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "com.mitanor.smartwatch.callhandlingpro";

    /**
     * Static, so a callback set through any instance, as MyExtensionService does on its own
     * instance, is seen by every instance of this receiver. It stays null until set, and every
     * notify call checks it first.
     */
    static CallEventCallBack callEventCallBack = null;
    /**
     * Raw EXTRA_STATE string of the latest phone-state broadcast, or null when that extra was
     * missing.
     */
    private static String lastKnownPhoneState = null;

    public CallEventCallBack getCallEventCallBack() {
        return callEventCallBack;
    }

    /**
     * Overwrites the one shared callback, so the last caller wins and passing null stops all
     * notifications.
     */
    public void setCallEventCallBack(CallEventCallBack callEventCallBack) {
        AnswerReceiver.callEventCallBack = callEventCallBack;
    }

    Intent startIntent = null;

    /**
     * Catch phone state changes, then update the Android SmartWatch UI.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String stateStr = null;
        // getAction() must be non-null here. Only phone-state broadcasts enter this block; the
        // outgoing-call check below runs independently of it.
        if (intent != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            stateStr = intent.hasExtra(TelephonyManager.EXTRA_STATE) ? intent.getStringExtra(TelephonyManager.EXTRA_STATE) : null;

            // The state string can match at most one of the checks below, so each broadcast takes
            // one branch or none.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != null) {
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // May be null when the broadcast carries no number; it is stored and forwarded
                    // as is.
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                    // Each request targets one host package, so only an installed host receives
                    // it; sending both covers either watch model.
                    this.startSmartWatch2(context, intent);
                    this.startSmartWatch1(context, intent);

                    this.setCurrentPhoneNumberPreference(context, number);
                    this.setCurrentStatePreference(context, TelephonyManager.CALL_STATE_RINGING);

                    if (callEventCallBack != null) {
                        callEventCallBack.notifyCall(number, TelephonyManager.CALL_STATE_RINGING);
                    }
                }
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    boolean outgoing = this.getCurrentOutgoingPreference(context);
                    if (outgoing) {
                        // Outgoing call: the preference is read but not acted on.
                        boolean showOnOutgoing = this.getShowOnOutgoingPreference(context);
                    }

                    // Recorded for answered incoming calls as well as outgoing ones.
                    this.setCurrentStatePreference(context, TelephonyManager.CALL_STATE_OFFHOOK);

                    if (callEventCallBack != null) {
                        // The callback receives the literal text "OFFHOOK" in place of a number.
                        callEventCallBack.notifyCall("OFFHOOK", TelephonyManager.CALL_STATE_OFFHOOK);
                    }
                }
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // call has ended here

                    // if the call ended, then show the summary screen as long as the user
                    // did not explicitly disable this
                    boolean showAfterCall = this.getShowSummaryScreenAfterCallPreference(context);
                    if (showAfterCall) {
                        intent.putExtra(StartControlExtension.EXTRA_START_CALLLOG, true);
                        this.startSmartWatch2(context, intent);
                        this.startSmartWatch1(context, intent);
                    }

                    this.setCurrentStatePreference(context, TelephonyManager.CALL_STATE_IDLE);

                    if (callEventCallBack != null) {
                        // On idle the callback receives the fixed string "ZZZZ" instead of a
                        // number.
                        callEventCallBack.notifyCall("ZZZZ", TelephonyManager.CALL_STATE_IDLE);
                    }
                }
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_INCOMING_NUMBER)) {

                }
            }

            // Updated after the branches run, and set to null when the state extra was absent.
            lastKnownPhoneState = stateStr;
        }

        // Read before the action is checked, so every broadcast reaching this line must carry an
        // extras bundle.
        String outgoingNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {


            // store the current call state preferences
            this.setCurrentPhoneNumberPreference(context, outgoingNumber);
            // Stores OFFHOOK as soon as dialing starts, ahead of the phone-state OFFHOOK broadcast
            // for the same call.
            this.setCurrentStatePreference(context, TelephonyManager.CALL_STATE_OFFHOOK);
            // This flag is what the OFFHOOK branch above reads to tell an outgoing call from an
            // answered one.
            this.setCurrentOutgoingPreference(context, true);

            // Reads back the value committed just above, so this branch is entered on each
            // outgoing call.
            boolean outgoing = this.getCurrentOutgoingPreference(context);
            if (outgoing) {
                // user preferences
                boolean showOnOutgoing = this.getShowOnOutgoingPreference(context);
                // Defaults to true, so the watch is started on outgoing calls unless the user
                // turned this off.
                if (showOnOutgoing) {
                    this.startSmartWatch2(context, intent);
                    this.startSmartWatch1(context, intent);
                }
            }

            if (callEventCallBack != null) {
                // Unlike the OFFHOOK phone-state branch, this passes the real dialed number.
                callEventCallBack.notifyCall(outgoingNumber, TelephonyManager.CALL_STATE_OFFHOOK);
            }

        }

    }

    /**
     * Send a start request so the SW2 host app starts this extension.
     *
     * @param mContext
     * @param intent
     */
    public void startSmartWatch2(Context mContext, Intent intent) {
        // Builds a new start-request intent that names this package, addressed to one host app.
        // Because sendBroadcast is given a permission, only receivers holding the host-app
        // permission get it.
        Intent startIntent = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
        startIntent.putExtra("aea_package_name", "com.mitanor.smartwatch.callhandlingpro");
        startIntent.setPackage("com.sonymobile.smartconnect.smartwatch2");
        mContext.sendBroadcast(startIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
    }

    /**
     * Send a start request so the SW1 host app starts this extension.
     *
     * @param mContext
     * @param intent
     */
    public void startSmartWatch1(Context mContext, Intent intent) {
        // Same request as startSmartWatch2, addressed to the other host package.
        Intent startIntent = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
        startIntent.putExtra("aea_package_name", "com.mitanor.smartwatch.callhandlingpro");
        startIntent.setPackage("com.sonyericsson.extras.smartwatch");
        mContext.sendBroadcast(startIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
    }


    /**
     * Set the current phone number prefernce
     *
     * @param context
     * @param phoneNumber
     */
    private void setCurrentPhoneNumberPreference(Context context, String phoneNumber) {
        // commit() writes synchronously, so the value is in place before the callback runs; its
        // success result is discarded.
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putString(context.getString(R.string.preference_current_phone_number), phoneNumber);
        editor.commit();
    }

    /**
     * Set the current call state preference.
     *
     * @param context
     * @param mode
     */
    private void setCurrentStatePreference(Context context, int mode) {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        // Stores a TelephonyManager.CALL_STATE_* value under the same key that MyExtensionService
        // reads.
        editor.putInt(context.getString(R.string.preference_current_state), mode);
        editor.commit();
    }

    /**
     * Set the current outgoing call preference.
     *
     * @param context
     * @param flag
     */
    private void setCurrentOutgoingPreference(Context context, boolean flag) {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        // Set to true on each outgoing call; the OFFHOOK branch reads it back.
        editor.putBoolean(context.getString(R.string.preference_current_outgoing), flag);
        editor.commit();
    }

    private boolean getCurrentOutgoingPreference(Context context) {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false when the flag was never stored.
        return customSharedPreference.getBoolean(context.getString(R.string.preference_current_outgoing), false);
    }

    /**
     * Get the preference to show on outgoing calls.
     *
     * @param context
     * @return
     */
    private boolean getShowOnOutgoingPreference(Context context) {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset means true, so the watch is shown on outgoing calls by default.
        return customSharedPreference.getBoolean(context.getString(R.string.preference_key_show_on_outgoing_call), true);
    }

    /**
     * Pref to determine if we should show the Call Summary screen after a call.
     *
     * @param context
     * @return
     */
    private boolean getShowSummaryScreenAfterCallPreference(Context context) {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset means true, so the summary screen shows after calls by default.
        return customSharedPreference.getBoolean(context.getString(R.string.preference_key_show_summary_after_call), true);
    }

}

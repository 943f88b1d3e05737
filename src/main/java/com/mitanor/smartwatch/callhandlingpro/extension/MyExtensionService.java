/*
 * Runs the watch extension: it supplies registration data, builds a control for each host app that
 * connects, and registers itself as the call callback. At creation it makes a new AnswerReceiver
 * and sets itself as that receiver's static callback, so call events from any AnswerReceiver
 * instance reach notifyCall. Call state written by AnswerReceiver to the default SharedPreferences
 * can be read back through getCurrentStatePreference.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.utils.LicenseCheck;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * Main ExtensionService To Handle Android SmartWatch Level Events
 */
public class MyExtensionService extends ExtensionService implements CallEventCallBack {

    public static final String LOG_TAG = "com.mitanor.smartwatch.callhandlingpro";
    /**
     * Passed to the base ExtensionService constructor as this extension's key.
     */
    public static final String EXTENSION_KEY = "com.mitanor.smartwatch.callhandlingpro.key";

    /**
     * Kept only to set the static callback, which every AnswerReceiver instance shares.
     */
    private AnswerReceiver answerReceiver = null;

    /**
     * Create a new ExtensionService. Constructor used by the system.
     */
    public MyExtensionService() {
        super(EXTENSION_KEY);
    }

    /**
     * Wiring happens after super.onCreate(), so the base service is initialised first. The
     * LicenseCheck instance is not stored.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.answerReceiver = new AnswerReceiver();
        this.answerReceiver.setCallEventCallBack(this);
        new LicenseCheck(this);
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new MyRegistrationInformation(this);
    }

    /**
     * Returning true asks the base ExtensionService to keep this service alive while a host app is
     * connected.
     */
    @Override
    protected boolean keepRunningWhenConnected() {
        return true;
    }

    /**
     * Creates the SW2 control when its API and screen are detected, otherwise the SmartWatch
     * control if one of the host's displays has its size.
     * @param hostAppPackageName
     * @return
     */
    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        final boolean advancedFeaturesSupported = DeviceInfoHelper.isSmartWatch2ApiAndScreenDetected(this, hostAppPackageName);
        if (!advancedFeaturesSupported) {

            // Size the classic control needs; a host display must match it exactly for that
            // control to be used.
            int width = ControlSmartWatch.getSupportedControlWidth(this);
            int height = ControlSmartWatch.getSupportedControlHeight(this);

            // Scans every display of every device the host app registered and returns on the first
            // size match.
            for (DeviceInfo device : RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices()) {
                for (DisplayInfo display : device.getDisplays()) {
                    if (display.sizeEquals(width, height)) {
                        return new ControlSmartWatch(hostAppPackageName, this, new Handler());
                    }
                }
            }

            // With no SW2 support and no matching display, the host gets an exception instead of a
            // control.
            throw new IllegalArgumentException("No control for: " + hostAppPackageName);
        } else {
            return new ControlManagerSmartWatch2(this, hostAppPackageName);
        }
    }

    /**
     * Callback for the Call State.
     * @param number
     * @param state
     */
    @Override
    public void notifyCall(String number, int state) {

    }

    /**
     * Get the current State Pref.
     *
     * @return
     */
    private int getCurrentStatePreference() {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // A state that was never stored reads as idle.
        return customSharedPreference.getInt(this.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_IDLE);
    }



}

/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

public class DeviceInfoHelper {

    private static final int SMART_WATCH_2_API_LEVEL = 2;

    private static final int SMART_WATCH_2_WIDTH = 220;

    private static final int SMART_WATCH_2_HEIGHT = 176;

    /**
     * True when the host speaks control API 2 or later and serves a watch with the SmartWatch 2
     * display size.
     */
    public static boolean isSmartWatch2ApiAndScreenDetected(Context context, String hostAppPackageName) {
        HostApplicationInfo host = RegistrationAdapter.getHostApplication(context, hostAppPackageName);
        if (host == null || host.getControlApiVersion() < SMART_WATCH_2_API_LEVEL) {
            return false;
        }
        for (DeviceInfo device : host.getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                if (display.sizeEquals(SMART_WATCH_2_WIDTH, SMART_WATCH_2_HEIGHT)) {
                    return true;
                }
            }
        }
        return false;
    }
}

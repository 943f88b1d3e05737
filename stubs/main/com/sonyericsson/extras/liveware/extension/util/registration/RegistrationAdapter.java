/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses. It reads the hosts from HostRegistry, the host stand-in.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

public class RegistrationAdapter {

    /**
     * The registered host app of that package, or null.
     */
    public static HostApplicationInfo getHostApplication(Context context, String hostAppPackageName) {
        // Ignores context; the library queries providers through it.
        return HostRegistry.get(hostAppPackageName);
    }
}

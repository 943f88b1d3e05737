/*
 * Stand-in for the watch host apps' registration data (which hosts, watches and display sizes
 * exist), which the real host app keeps; the registration classes read it from here. It knows
 * the SmartWatch 2 host (control API 2, 220x176) and the first SmartWatch host (128x128); a test
 * or example may add another host.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.HashMap;
import java.util.Map;

public class HostRegistry {

    private static final Map<String, HostApplicationInfo> HOSTS = new HashMap<String, HostApplicationInfo>();

    static {
        addHost("com.sonymobile.smartconnect.smartwatch2", 2, 220, 176);
        addHost("com.sonyericsson.extras.smartwatch", 1, 128, 128);
    }

    public static void addHost(String packageName, int controlApiVersion, int width, int height) {
        HOSTS.put(packageName, new HostApplicationInfo(controlApiVersion,
                new DeviceInfo(new DisplayInfo(width, height))));
    }

    /**
     * Null for a package that is not a registered host.
     */
    static HostApplicationInfo get(String packageName) {
        return HOSTS.get(packageName);
    }
}

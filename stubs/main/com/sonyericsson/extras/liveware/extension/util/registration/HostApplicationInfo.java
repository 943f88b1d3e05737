/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.Arrays;
import java.util.List;

/**
 * A host app as registered: the control API version it speaks and the watches it serves.
 */
public class HostApplicationInfo {

    private final int mControlApiVersion;

    private final List<DeviceInfo> mDevices;

    public HostApplicationInfo(int controlApiVersion, DeviceInfo... devices) {
        mControlApiVersion = controlApiVersion;
        mDevices = Arrays.asList(devices);
    }

    public int getControlApiVersion() {
        return mControlApiVersion;
    }

    public List<DeviceInfo> getDevices() {
        return mDevices;
    }
}

/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.Arrays;
import java.util.List;

/**
 * A watch that a host app serves, with its displays.
 */
public class DeviceInfo {

    private final List<DisplayInfo> mDisplays;

    public DeviceInfo(DisplayInfo... displays) {
        mDisplays = Arrays.asList(displays);
    }

    public List<DisplayInfo> getDisplays() {
        return mDisplays;
    }
}

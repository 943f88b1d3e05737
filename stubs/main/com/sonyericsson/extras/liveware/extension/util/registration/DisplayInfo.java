/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

/**
 * A display of a watch, in pixels.
 */
public class DisplayInfo {

    private final int mWidth;

    private final int mHeight;

    public DisplayInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean sizeEquals(int width, int height) {
        return mWidth == width && mHeight == height;
    }

    public boolean isSupportedBy(RegistrationInformation information) {
        return information.isDisplaySizeSupported(mWidth, mHeight);
    }
}

/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

/**
 * What an extension tells a host app about itself when it registers.
 */
public abstract class RegistrationInformation {

    /**
     * The lowest control API version the extension needs from a host.
     */
    public abstract int getRequiredControlApiVersion();

    /**
     * Name, icon, configuration activity and key of the extension.
     */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    public abstract boolean isDisplaySizeSupported(int width, int height);
}

/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Context;

public class ExtensionUtils {

    /**
     * The uri of a resource of this app, as the host app loads it: android.resource://package/id.
     */
    public static String getUriString(Context context, int resourceId) {
        return "android.resource://" + context.getPackageName() + "/" + resourceId;
    }
}

/*
 * Redirects each broadcast it receives to MyExtensionService by making the same intent explicit
 * and starting the service with it, leaving action and extras unchanged.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards received intents to MyExtensionService.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.setClass(context, MyExtensionService.class);
        context.startService(intent);
    }

}

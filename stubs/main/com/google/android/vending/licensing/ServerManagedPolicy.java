/*
 * Stand-in for Google Play's licensing library (not the real library): only the members this
 * app calls.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Policy that follows the licence server's answer.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}

/*
 * Stand-in for Google Play's licensing library and its licence server (not the real library):
 * no licence server can be reached here, so every check is refused.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether this app is licensed.
 */
public class LicenseChecker {

    /**
     * The arguments are ignored, whereas the library's constructor decodes the public key and
     * throws on a malformed one.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * The stand-in server always refuses: the callback gets dontAllow(NOT_LICENSED).
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}

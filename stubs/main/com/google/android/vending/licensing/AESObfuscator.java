/*
 * Stand-in for Google Play's licensing library (not the real library): only the members this
 * app calls.
 */
package com.google.android.vending.licensing;

/**
 * Obfuscates the cached licence answer with a salt, the package name and the device id. The
 * stand-in caches nothing, so it keeps nothing.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

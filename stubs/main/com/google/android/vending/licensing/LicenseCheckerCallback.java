/*
 * Stand-in for Google Play's licensing library (not the real library): only the members this
 * app calls.
 */
package com.google.android.vending.licensing;

/**
 * Receives the result of a licence check.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

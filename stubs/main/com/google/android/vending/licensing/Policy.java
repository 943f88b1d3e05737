/*
 * Stand-in for Google Play's licensing library (not the real library): only the members this
 * app calls.
 */
package com.google.android.vending.licensing;

/**
 * Decides from the licence server's answer whether the app may run.
 */
public interface Policy {
    /**
     * Declares no methods, whereas the library's Policy declares allowAccess and
     * processServerResponse.
     */
    int NOT_LICENSED = 0x0231;
}

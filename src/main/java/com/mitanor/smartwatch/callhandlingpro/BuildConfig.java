package com.mitanor.smartwatch.callhandlingpro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

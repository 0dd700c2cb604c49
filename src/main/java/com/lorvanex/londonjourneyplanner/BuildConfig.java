package com.lorvanex.londonjourneyplanner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

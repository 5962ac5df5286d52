package com.wellatix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.cyvetix.walktravel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

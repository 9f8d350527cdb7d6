package com.zalnolio.tem;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

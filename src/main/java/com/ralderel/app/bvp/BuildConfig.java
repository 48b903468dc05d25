package com.ralderel.app.bvp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

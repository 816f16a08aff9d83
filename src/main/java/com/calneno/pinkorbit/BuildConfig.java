package com.calneno.pinkorbit;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

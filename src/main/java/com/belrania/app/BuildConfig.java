package com.belrania.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

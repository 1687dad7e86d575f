package com.fenbetec.battery.booster;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

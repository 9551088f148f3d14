package com.jh08.jht.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

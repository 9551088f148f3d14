/*
 * Stand-in for the RVS SDK's NativeBase: start-up and shutdown of the native viewer system, its
 * version and its logging switches.
 */
package com.taltavik.rvs.jni;

import android.util.Log;

public class NativeBase
{

    private final static String TAG = "NativeBase";

    /** The version of this stand-in. */
    public final static String SDK_VERSION = "1.0.0-standin";

    private String config;

    private String cacheDir;

    private boolean debug;

    private boolean logClosed;

    /**
     * Keeps the configuration and cache folder; 0 (success).
     */
    public int sysInit(String config, String cacheDir)
    {
        this.config = config;
        this.cacheDir = cacheDir;
        log("sysInit config=" + config + " cacheDir=" + cacheDir);
        return 0;
    }

    public void sysDestroy()
    {
        log("sysDestroy");
        config = null;
        cacheDir = null;
    }

    public String getSDKVersion()
    {
        return SDK_VERSION;
    }

    public void enableDebug(boolean flag)
    {
        debug = flag;
    }

    public void closeLog()
    {
        logClosed = true;
    }

    private void log(String text)
    {
        if (debug && !logClosed)
        {
            Log.d(TAG, text);
        }
    }
}

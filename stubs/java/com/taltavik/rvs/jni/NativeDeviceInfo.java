/*
 * Stand-in for the RVS SDK's NativeDeviceInfo: what the viewer tells the service about the phone
 * (language, OS and app version, push token) and the cid the service gave it. The cid comes only
 * with a login, which the licence check always refuses here, so it stays null.
 */
package com.taltavik.rvs.jni;

public class NativeDeviceInfo
{

    private static NativeDeviceInfo instance;

    private volatile String cid;

    private volatile String language;

    private volatile String osVersion;

    private volatile String version;

    private volatile String pushToken;

    private NativeDeviceInfo()
    {
    }

    public static synchronized NativeDeviceInfo getInstance()
    {
        if (instance == null)
        {
            instance = new NativeDeviceInfo();
        }
        return instance;
    }

    /**
     * Null until the service assigns one.
     */
    public String getCid()
    {
        return cid;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
    }
}

/*
 * Stand-in for the RVS SDK's Command: the viewer's custom-data channel to its streamers
 * (cameras), which hands what they send to its CustomDataRecvCallback. The cameras here talk
 * through the IOTC stand-in, so nothing arrives on this channel.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

public class Command
{

    private volatile CustomDataRecvCallback customDataRecvCallback;

    public boolean init()
    {
        return true;
    }

    public void destroy()
    {
    }

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback)
    {
        this.customDataRecvCallback = callback;
    }
}

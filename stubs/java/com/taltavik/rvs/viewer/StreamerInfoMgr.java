/*
 * Stand-in for the RVS SDK's StreamerInfoMgr: the viewer's store of streamer (camera) details,
 * of which only its start-up is used.
 */
package com.taltavik.rvs.viewer;

public class StreamerInfoMgr
{

    public boolean init()
    {
        return true;
    }
}

/*
 * Stand-in for the RVS SDK's LanSearchCallback: one call per streamer (camera) a LAN search
 * found, on the CBP message loop's thread.
 */
package com.taltavik.rvs.viewer.callback;

public interface LanSearchCallback
{

    void onLanSearchResult(long streamerCID, String streamerName);
}

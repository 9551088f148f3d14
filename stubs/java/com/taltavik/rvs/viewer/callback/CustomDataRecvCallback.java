/*
 * Stand-in for the RVS SDK's CustomDataRecvCallback: custom data a streamer (camera) sent to the
 * viewer's Command module.
 */
package com.taltavik.rvs.viewer.callback;

public interface CustomDataRecvCallback
{

    void onReceiveCustomData(long cid, byte[] data);
}

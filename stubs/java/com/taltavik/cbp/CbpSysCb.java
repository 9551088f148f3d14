/*
 * Stand-in for the RVS SDK's CbpSysCb: a receiver of the CBP message loop, called on the loop's
 * thread for every message whose source pid it was registered for.
 */
package com.taltavik.cbp;

public interface CbpSysCb
{

    int onRecvMsg(CbpMessage msg);
}

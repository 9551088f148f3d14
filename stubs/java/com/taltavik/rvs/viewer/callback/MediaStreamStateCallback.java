/*
 * Stand-in for the RVS SDK's MediaStreamStateCallback: the Media module's streams being created
 * and destroyed, called on the CBP message loop's thread.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

public interface MediaStreamStateCallback
{

    void onMediaStreamState(long streamId, MediaStreamState state);
}

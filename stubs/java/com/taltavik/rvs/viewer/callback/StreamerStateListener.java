/*
 * Stand-in for the RVS SDK's StreamerStateListener: configuration and presence of the streamers
 * (cameras) the viewer added, called on the CBP message loop's thread.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public interface StreamerStateListener
{

    void onStreamerConfigState(long streamerCID, StreamerConfigState state);

    void onStreamerPresenceState(long streamerCID, StreamerPresenceState presence);
}

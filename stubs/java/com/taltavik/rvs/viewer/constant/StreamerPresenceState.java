/*
 * Stand-in for the RVS SDK's StreamerPresenceState: whether a streamer (camera) is reachable.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerPresenceState
{
    UNKNOWN(-1),
    OFFLINE(0),
    ONLINE(1);

    private final int value;

    private StreamerPresenceState(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }

    /**
     * UNKNOWN for a value that names no state.
     */
    public static StreamerPresenceState valueOfInt(int value)
    {
        for (StreamerPresenceState state : values())
        {
            if (state.value == value)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
}

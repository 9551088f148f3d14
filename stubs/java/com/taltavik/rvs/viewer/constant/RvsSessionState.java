/*
 * Stand-in for the RVS SDK's RvsSessionState: the state of the viewer's session with a streamer
 * (camera).
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsSessionState
{
    UNKNOWN(-1),
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);

    private final int value;

    private RvsSessionState(int value)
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
    public static RvsSessionState vauleOfInt(int value)
    {
        for (RvsSessionState state : values())
        {
            if (state.value == value)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
}

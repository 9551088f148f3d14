/*
 * Stand-in for the RVS SDK's StreamerConfigState: whether a streamer (camera) the viewer added is
 * configured for it.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerConfigState
{
    UNKNOWN(-1),
    UNCONFIGURED(0),
    CONFIGURED(1);

    private final int value;

    private StreamerConfigState(int value)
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
    public static StreamerConfigState valueOfInt(int value)
    {
        for (StreamerConfigState state : values())
        {
            if (state.value == value)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
}

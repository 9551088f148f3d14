/*
 * Stand-in for the RVS SDK's LoginState: the state of the viewer's login to the vendor's service.
 * The login is the vendor's licence check, which this stand-in always refuses: it reports FAILED,
 * never CONNECTED.
 */
package com.taltavik.rvs.viewer.constant;

public enum LoginState
{
    UNKNOWN(-1),
    IDLE(0),
    CONNECTING(1),
    CONNECTED(2),
    FAILED(3);

    private final int value;

    private LoginState(int value)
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
    public static LoginState valueOfInt(int value)
    {
        for (LoginState state : values())
        {
            if (state.value == value)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
}

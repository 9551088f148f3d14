/*
 * Stand-in for the RVS SDK's LoginError: why a login ended. The refused licence check reports
 * LICENSE_INVALID.
 */
package com.taltavik.rvs.viewer.constant;

public enum LoginError
{
    UNKNOWN(-1),
    NONE(0),
    LICENSE_INVALID(1);

    private final int value;

    private LoginError(int value)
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
    public static LoginError valueOfInt(int value)
    {
        for (LoginError state : values())
        {
            if (state.value == value)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
}

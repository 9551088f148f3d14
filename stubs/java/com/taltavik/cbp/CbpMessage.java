/*
 * Stand-in for the RVS SDK's CbpMessage: a message of the CBP message loop, sent by a source
 * module (its pid) with a message id and indexed fields of three kinds (strings, unsigned ints
 * and 64-bit sizes).
 */
package com.taltavik.cbp;

import java.util.HashMap;
import java.util.Map;

public class CbpMessage
{

    private final int srcPid;

    private final int msgId;

    private final Map<Integer, String> strs = new HashMap<Integer, String>();

    private final Map<Integer, Integer> uis = new HashMap<Integer, Integer>();

    private final Map<Integer, Long> xxlsizes = new HashMap<Integer, Long>();

    public CbpMessage(int srcPid, int msgId)
    {
        this.srcPid = srcPid;
        this.msgId = msgId;
    }

    public int getSrcPid()
    {
        return srcPid;
    }

    public int getMsgID()
    {
        return msgId;
    }

    public synchronized CbpMessage setStr(int index, String value)
    {
        strs.put(index, value);
        return this;
    }

    public synchronized CbpMessage setUI(int index, int value)
    {
        uis.put(index, value);
        return this;
    }

    public synchronized CbpMessage setXXLSIZE(int index, long value)
    {
        xxlsizes.put(index, value);
        return this;
    }

    /**
     * Null when the field was never set.
     */
    public synchronized String getStr(int index)
    {
        return strs.get(index);
    }

    public synchronized int getUI(int index, int defaultValue)
    {
        Integer value = uis.get(index);
        return value != null ? value : defaultValue;
    }

    public synchronized long getXXLSIZE(int index, long defaultValue)
    {
        Long value = xxlsizes.get(index);
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString()
    {
        return "CbpMessage[pid=" + srcPid + ", id=" + msgId + ", str=" + strs + ", ui=" + uis
                + ", xxlsize=" + xxlsizes + "]";
    }
}

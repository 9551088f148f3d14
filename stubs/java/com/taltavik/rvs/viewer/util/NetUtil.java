/*
 * Stand-in for the RVS SDK's NetUtil: the machine's local address, which the viewer hands to its
 * native auth module.
 */
package com.taltavik.rvs.viewer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetUtil
{

    private NetUtil()
    {
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; "127.0.0.1" when
     * there is none.
     */
    public static String getLocalIp()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!ni.isUp() || ni.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // no interface can be read: fall back to the loopback
        }
        catch (NullPointerException e)
        {
            // getNetworkInterfaces() gives null when the machine has no interface
        }
        return "127.0.0.1";
    }
}

package com.tutk.IOTC;

/**
 * Stand-in for the IOTC SDK's session information record, filled by
 * {@link IOTCAPIs#IOTC_Session_Check(int, St_SInfo)}.
 */
public class St_SInfo {
	/** Connection mode of the session: 0 P2P, 1 relay, 2 LAN. */
	public int Mode;
	/** NAT type reported by the device end of the session. */
	public int NatType;
	/** UID of the device, ASCII, zero padded to 20 bytes. */
	public byte[] UID = new byte[20];
}

package com.tutk.IOTC;

/**
 * Stand-in for the IOTC SDK's session API: the two calls the app makes. Sessions are the ones the
 * in-process {@link Camera}s hold with {@link CameraDevice}s.
 */
public class IOTCAPIs {

	public static final int IOTC_ER_NoERROR = 0;
	/** The session id is unknown or closed. */
	public static final int IOTC_ER_INVALID_SID = -1;

	/** NAT type values. Here the host and its devices share one process, so there is no NAT between them. */
	public static final int IOTC_NAT_TYPE_NONE = 0;

	/**
	 * Fills info with the state of session sid. Returns IOTC_ER_NoERROR, or IOTC_ER_INVALID_SID
	 * (info untouched) when no open session has that id.
	 */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Camera camera = Camera.findSession(sid);
		CameraDevice device = camera != null ? camera.getSessionDevice() : null;
		if (device == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (info != null) {
			info.Mode = device.getSessionMode();
			info.NatType = device.getNatType();
			info.UID = new byte[20];
			byte[] uid = device.getUid().getBytes();
			System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, info.UID.length));
		}
		return IOTC_ER_NoERROR;
	}

	/** NAT type of this host's side. */
	public static int IOTC_Get_Nat_Type() {
		// Always IOTC_NAT_TYPE_NONE in this stub, whereas the SDK returns the NAT type it detected
		// for this host.
		return IOTC_NAT_TYPE_NONE;
	}
}

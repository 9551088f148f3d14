package com.tutk.IOTC;

/**
 * Stand-in for the IOTC SDK's IO control definitions: the message types the app sends or reads,
 * and the structs whose byte layouts it builds or parses. All numbers are little-endian.
 * {@link CameraDevice} reads and answers these same layouts.
 */
public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_BIND_RESP = 945;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_REQ = 1925;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_RESP = 1926;
	public static final int IOTYPE_USER_IPCAM_RECEIVER_REPORT_REQ = 1937;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ = 2087;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_RESP = 2088;
	public static final int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ = 2113;
	public static final int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP = 2114;
	public static final int IOTYPE_USER_IPCAM_GET_TIME_REQ = 2135;
	public static final int IOTYPE_USER_IPCAM_GET_TIME_RESP = 2136;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 2195;
	public static final int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_REQ = 2197;
	public static final int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP = 2198;
	public static final int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ = 2199;
	public static final int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_RESP = 2200;
	public static final int IOTYPE_USER_IPCAM_SET_FTP_INFO_REQ = 2311;
	public static final int IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP = 2312;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_BIND_REQ = 2329;

	/** Wi-Fi security types, as the Wi-Fi screen numbers them (its list index + 1). */
	public static final byte AVIOTC_WIFIAPENC_NONE = 1;
	public static final byte AVIOTC_WIFIAPENC_WEP = 2;
	public static final byte AVIOTC_WIFIAPENC_WPA2_PSK_AES = 10;

	/** Wi-Fi working mode: infrastructure. */
	public static final byte AVIOTC_WIFIAPMODE_MANAGED = 1;

	/**
	 * One access point of the 833 reply: ssid[32], then mode, enctype, signal (0-100) and status
	 * (1 = the AP the device is on) at offsets 32-35.
	 */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, this.ssid.length));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** Request 832: asks for the APs the device sees. Eight reserved bytes. */
	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/**
	 * Request 834: ssid[32], password[64], mode, enctype, two reserved bytes (100 bytes). Longer
	 * values are cut to their field; a field filled to its end has no terminating zero.
	 */
	public static class SMsgAVIoctrlSetWifiReq {
		public static final int SSID_SIZE = 32;
		public static final int PASSWORD_SIZE = 64;
		public static final int TOTAL_SIZE = 100;

		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[TOTAL_SIZE];
			if (ssid != null) {
				System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, SSID_SIZE));
			}
			if (password != null) {
				System.arraycopy(password, 0, result, SSID_SIZE, Math.min(password.length, PASSWORD_SIZE));
			}
			result[SSID_SIZE + PASSWORD_SIZE] = mode;
			result[SSID_SIZE + PASSWORD_SIZE + 1] = enctype;
			return result;
		}
	}

	/** Request 2135 (get the device's time): four reserved bytes. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Request 2195: [0] control, [1] step in degrees, six reserved bytes. */
	public static class SMsgAVIoctrlPTZ {
		public static final byte AVIOCTRL_PTZ_LEFT = 3;
		public static final byte AVIOCTRL_PTZ_RIGHT = 4;
		/** Degrees the head turns per press. */
		public static final byte PTZ_STEP = 10;

		public static byte[] parseLeft() {
			return parseContent(AVIOCTRL_PTZ_LEFT, PTZ_STEP);
		}

		public static byte[] parseRight() {
			return parseContent(AVIOCTRL_PTZ_RIGHT, PTZ_STEP);
		}

		private static byte[] parseContent(byte control, byte step) {
			byte[] result = new byte[8];
			result[0] = control;
			result[1] = step;
			return result;
		}
	}

	/**
	 * A date and time as the device sends it in 8 bytes: year (short), month (1-12), day, day of
	 * week (0 = Sunday), hour, minute, second.
	 */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}
	}
}

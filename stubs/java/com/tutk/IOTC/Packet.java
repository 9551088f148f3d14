package com.tutk.IOTC;

/**
 * Stand-in for the IOTC SDK's Packet helper: conversions between numbers and the little-endian
 * byte order the camera's IO control messages use.
 */
public class Packet {

	/** Four bytes, lowest first: 2014 gives {0xDE, 0x07, 0x00, 0x00}. */
	public static final byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/** Reads the int at offset 0. */
	public static final int byteArrayToInt_Little(byte[] data) {
		return byteArrayToInt_Little(data, 0);
	}

	/** Reads four bytes at pos, lowest first. */
	public static final int byteArrayToInt_Little(byte[] data, int pos) {
		return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8) | ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 3] & 0xFF) << 24);
	}

	/** Two bytes, lowest first. */
	public static final byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}

	/** Reads two bytes at pos, lowest first. */
	public static final short byteArrayToShort_Little(byte[] data, int pos) {
		return (short) ((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
	}
}

/*
 * An immutable value: all three fields are set only in the constructor. The useTime array is
 * returned exactly as stored, so a caller that changes it changes it for every holder of this
 * span.
 */
package com.jh08.bean;

/**
 * A span on the history wheel (TuneWheel), in wheel units (hours, see MyUtils.getList), and for a
 * chosen moment the request that asks the camera to play from it (IO control 2199).
 */
public class CanvasTime {
	private float start;
	private float end;
	private byte[] useTime;

	public CanvasTime(float start, float end, byte[] useTime) {
		this.start = start;
		this.end = end;
		this.useTime = useTime;
	}

	public float getStart() {
		return start;
	}

	public float getEnd() {
		return end;
	}

	/**
	 * The 2199 payload built by MyUtils.getUseTime; null for the spans of MyUtils.getList.
	 */
	public byte[] getUseTime() {
		return useTime;
	}

}

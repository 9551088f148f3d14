/*
 * A single process-wide instance, created lazily by get(), hands out one android.hardware.Camera.
 * getCamera and closeCamera both lock that instance, so an open and a release never overlap.
 */
package com.fennovel.zxing;

import android.hardware.Camera;

/**
 * Keeps the phone's one back camera for the scanner and the torch (LightControl). The camera is
 * opened the first time it is asked for and kept until closeCamera releases it.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;

	private CameraManager() {
	}

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	/**
	 * The open camera, opened now if it is not yet; null when the phone has none or it is in use
	 * elsewhere.
	 */
	public synchronized Camera getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// A failed open leaves the field null, so the next getCamera call tries
				// Camera.open again instead of keeping the failure.
				camera = null;
			}
		}
		return camera;
	}

	/** Releases the camera; the next getCamera opens it anew. */
	public synchronized void closeCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

}

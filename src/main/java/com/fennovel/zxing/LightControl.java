/*
 * Switches the camera flash between torch mode and off, using the camera fetched from
 * CameraManager on each call, and remembers the last mode it set successfully.
 */
package com.fennovel.zxing;

import android.hardware.Camera;

public class LightControl {
	
	
	Camera m_Camera;
	boolean m_isOn = false;
	
	
	public boolean getIsOn()
	{
		return m_isOn;
	}
	
	public void turnOn()
	{
		try
		{
			m_Camera = CameraManager.get().getCamera();
			Camera.Parameters mParameters = m_Camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_Camera.setParameters(mParameters);
			// The flag is set only after setParameters returns, so a failure, including a null
			// camera, is swallowed below and leaves the flag as it was.
			m_isOn = true;
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	public void turnOff()
	{
		try
		{
			m_Camera = CameraManager.get().getCamera();
			Camera.Parameters mParameters = m_Camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			m_Camera.setParameters(mParameters);
			m_isOn = false;
		}
		catch(Exception e)
		{
			
		}
	}

}

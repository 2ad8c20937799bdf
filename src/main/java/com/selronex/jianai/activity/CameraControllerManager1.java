/*
 * Tells whether a camera faces the front, and counts cameras, through the legacy
 * android.hardware.Camera API.
 */
package com.selronex.jianai.activity;

import android.hardware.Camera;

class CameraControllerManager1 extends CameraControllerManager
{
	private static final String TAG = "CameraControllerManager1";

	public CameraControllerManager1() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getNumberOfCameras() {
		return android.hardware.Camera.getNumberOfCameras();

	}

	@SuppressWarnings("deprecation")
	@Override
	boolean isFrontFacing(int cameraId)
	{
		boolean result = false;
		try {
			// If getCameraInfo throws a RuntimeException, for example for a bad id, the trace is
			// printed and the result stays false.
			android.hardware.Camera.CameraInfo camera_info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, camera_info);
			if (camera_info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
				result = true;
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}
}

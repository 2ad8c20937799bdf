/*
 * Answers the same camera questions through the camera2 CameraManager, which it looks up from the
 * context passed to the constructor.
 */
package com.selronex.jianai.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraControllerManager2 extends CameraControllerManager
{
	private Context context = null;

	public CameraControllerManager2(Context context) {
		this.context = context;
	}

	@Override
	public int getNumberOfCameras() {
		int n = 0;
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			// If the id list can't be read, the CameraAccessException is printed and zero cameras
			// are reported.
			n = manager.getCameraIdList().length;
		}
		catch(CameraAccessException e) {
			e.printStackTrace();
		}
		return n;
	}

	@Override	
	boolean isFrontFacing(int cameraId) {
		boolean result = false;
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			// The int id is a position in getCameraIdList order, so it must be a valid index into
			// that array. A CameraAccessException leaves the result false.
			String cameraIdS = manager.getCameraIdList()[cameraId];
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIdS);					
			result = characteristics.get(CameraCharacteristics.LENS_FACING)==CameraMetadata.LENS_FACING_FRONT;
		}
		catch(CameraAccessException e) {
			e.printStackTrace();
		}
		return result;
	}
}

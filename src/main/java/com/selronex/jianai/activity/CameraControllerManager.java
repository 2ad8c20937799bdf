/*
 * Abstract camera query: camera count and whether an id faces front.
 */
package com.selronex.jianai.activity;

public abstract class CameraControllerManager 
{
	public abstract int getNumberOfCameras();
	
	abstract boolean isFrontFacing(int cameraId);
}

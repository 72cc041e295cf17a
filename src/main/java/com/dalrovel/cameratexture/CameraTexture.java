/*
 * Bridges the camera held by CameraSurfaceView to native game code. Update polls GAMELib for one
 * request per call. A check request asks for camera and location permission, or reports success at
 * once on older Android. An on request creates the single CameraTexture in This and starts a
 * buffered preview, and an off request releases it. Start borrows the view's camera, sizes three
 * callback buffers from the preview size and format, and registers itself so onPreviewFrame passes
 * each frame to GAMELib and re-queues the buffer.
 */
package com.dalrovel.cameratexture;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.dalrovel.mobileClient.GAMEActivity;
import com.dalrovel.mobileClient.GAMELib;

public class CameraTexture implements Camera.PreviewCallback{
	Camera mCamera;
	Camera.Size mPreviewSize;
	SurfaceTexture mSurfaceTexture;


	/**
	 * Set true on an off request and false after a start; while true, onPreviewFrame neither
	 * forwards frames nor returns buffers.
	 */
	public static Boolean CloseTex = false;
	public static CameraTexture This;
	/**
	 * Returns true in every case; other request values do nothing.
	 */
	static public boolean Update()
	{
		int nRequest = GAMELib.GetRequest();
		if (nRequest == GAMELib.REQUEST_CAMERA_CHECK)
		{
			GAMEActivity.thisActivity.SetARMode(false);
			// Below API 23 access is not requested at runtime and 0 is reported at once. Otherwise
			// the result arrives through CheckPermissionResult for REQUEST_CAMERA_PERMISSION.
			if (Build.VERSION.SDK_INT < 23)
			{
				InitCameraSurfaceView();
				GAMELib.OnCameraCheck(0);
			}
			else
			{
				GAMEActivity.thisActivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
						Manifest.permission.ACCESS_FINE_LOCATION},GAMEActivity.REQUEST_CAMERA_PERMISSION);
			}

		}
		else if (nRequest == GAMELib.REQUEST_CAMERA_ON)
		{
			if (This == null)
				This = new CameraTexture();
			GAMEActivity.thisActivity.SetARMode(true);
			// Returns early without reconfiguring if this instance already holds a camera.
			This.Start();
			CloseTex = false;
		}
		else if (nRequest == GAMELib.REQUEST_CAMERA_OFF)
		{
			CloseTex = true;
			if (This != null){
				This.Release();
				This = null;
			}
			GAMEActivity.thisActivity.SetARMode(false);
		}

		return true;

	}

	/**
	 * If the shared view holds a camera, its preview and callback are stopped; otherwise it tries
	 * to open one. Nothing happens when no view exists.
	 */
	static public void InitCameraSurfaceView()
	{
			CameraSurfaceView camView = CameraSurfaceView.getInstance();
			if (camView != null) {
				if (camView.getCamra() != null) {
					camView.getCamra().setPreviewCallback(null);
					camView.getCamra().stopPreview();
				} else {
					camView.initCamera();
				}
			}
	}
	
	static public void CheckPermissionResult(String [] strings, int [] intArray)
	{
		InitCameraSurfaceView();
		// Forwards only the first result; given the request order above, that is the camera
		// permission.
		GAMELib.OnCameraCheck(intArray[0]);
	}
	
	public static void ReStart() {
		if(This != null)
			This.ReStartCam();
	}
	
	/**
	 * Clearing mCamera makes Start fetch the view's newly opened camera instead of returning
	 * early.
	 */
	void ReStartCam() {
		Log.i("CameraTexture", "Camera.ReStart()");
		mCamera = null;
		Start();
	}

	/**
	 * Stops the preview but leaves the camera open; the surface view still owns and releases it.
	 */
	void Release() {
		CameraSurfaceView camView = CameraSurfaceView.getInstance();
		if (camView != null) {
			if (camView.getCamra() != null) {
				camView.getCamra().setPreviewCallback(null);
				camView.getCamra().stopPreview();
			}
		}
		mCamera = null;
		mSurfaceTexture = null;
		Log.i("CameraTexture", "Camera.Release()");
	}


	boolean Start() {
		// No preview starts while noGRYOSensor is set.
		if(GAMEActivity.thisActivity.noGRYOSensor)
			return false;

		if (mCamera == null) {
			try {
					CameraSurfaceView camView = CameraSurfaceView.getInstance();
					if (camView == null) return false;

					mCamera = camView.getCamra();
					if (mCamera == null) return false;

					// Clears any earlier callback and its queued buffers before new ones are
					// added.
					mCamera.setPreviewCallbackWithBuffer(null);

					Camera.Parameters parameters = mCamera.getParameters();
					mPreviewSize = parameters.getPreviewSize();
					int fmt = parameters.getPreviewFormat();
					
					// A device that rejects a fixed 30 fps range keeps its current settings, and
					// the failure is ignored.
					try {
						parameters.setPreviewFpsRange(30000, 30000);
						mCamera.setParameters(parameters);
					} catch (Exception e) {

					}
					
					// For example, 640x480 NV21 at 12 bits per pixel gives 640*480*12/8 = 460800
					// bytes; multiplying before dividing keeps the integer result exact.
					int size = mPreviewSize.width * mPreviewSize.height
							* ImageFormat.getBitsPerPixel(fmt) / 8;

					// enqueue buffers
					byte[] buff = new byte[size];
					// Three buffers are queued; frames arrive only while one is free, and each is
					// re-queued in onPreviewFrame.
					mCamera.addCallbackBuffer(buff);
					buff = new byte[size];
					mCamera.addCallbackBuffer(buff);
					buff = new byte[size];
					mCamera.addCallbackBuffer(buff);
					mCamera.setPreviewCallbackWithBuffer(this);
					mCamera.startPreview();
					
					Log.i("CameraTexture", "Camera.startPreview()");
            } catch (Exception ioe) {
            	Log.w("CameraTexture", ioe.toString());
            	// Cleared, so the next Start sets the camera up again.
            	mCamera = null;
            	return false;
        	}
		}
		
		return true;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(CloseTex == false)
		{
			// Width and height come from the size read in Start.
			GAMELib.OnCameraData(data,mPreviewSize.width, mPreviewSize.height);
			if(mCamera != null)
			{
				// Returning the buffer keeps the queue filled; without it frames stop once all
				// three are used.
				mCamera.addCallbackBuffer(data);
			}
		}
	}
}

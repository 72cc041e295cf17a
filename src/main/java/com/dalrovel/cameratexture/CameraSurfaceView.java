/*
 * A SurfaceView that owns the device camera. It opens the camera when its surface is created,
 * shows the preview on that surface and releases the camera when the surface is destroyed. One
 * shared instance is kept in the static This, created by NewInstance and cleared by
 * ReleaseInstance, and CameraTexture reaches the camera through getInstance and getCamra.
 * CAMERA_ENABLE mirrors whether mCamera is non-null and is refreshed on every CheckCameraUseable
 * call. In AR mode each successful open also applies the orientation and restarts the frame feed
 * in CameraTexture.
 */
package com.dalrovel.cameratexture;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrovel.mobileClient.GAMEActivity;
import com.dalrovel.mobileClient.GAMELib;

import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mSurfaceHolder;

    Context mContext;
    public boolean CAMERA_ENABLE = false;
    public Camera mCamera = null;
    /**
     * Set true before each open and after a release in surfaceDestroyed, and cleared once the AR
     * restart has run.
     */
    boolean ReStart = false;
    /**
     * Lets orientation 0 apply its 180-degree setting only on the first call that sees it; later
     * calls with 0 send direction 0.
     */
    boolean OrientationInit = true;

	public CameraSurfaceView(Context context) {
		super(context);

		mContext = context;
		init();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		init();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		init();
	}

	/**
	 * getInstance returns null until NewInstance runs and again after ReleaseInstance.
	 */
	public static CameraSurfaceView This = null;
	public static CameraSurfaceView getInstance() {
		return This;
	}

	/**
	 * Only the first call creates a view; later calls ignore the context and return the existing
	 * one.
	 */
	public static CameraSurfaceView NewInstance(Context context) {
		if (This == null) {
			This = new CameraSurfaceView(context);
		}

		return This;
	}

	/**
	 * Only drops the static reference; the camera is released by ReleaseAll or surfaceDestroyed.
	 */
	public static void ReleaseInstance() {
		This = null;
	}

	/**
	 * Registering for surface callbacks lets surfaceCreated and surfaceDestroyed drive opening and
	 * releasing the camera.
	 */
	void init() {
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public boolean CheckCameraUseable() {
		if(mCamera == null) {
			CAMERA_ENABLE = false;
		}
		else {
			CAMERA_ENABLE = true;
		}
		return CAMERA_ENABLE;
	}

	public void ReleaseAll() {
		if(CheckCameraUseable()) {
			if(mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * Does nothing while a camera is already held.
	 */
	void initCamera() {
		try {
			if(mCamera == null) {
				ReStart = true;
				mCamera = Camera.open();
				if(CheckCameraUseable()) {
					Camera.Parameters cameraParams = mCamera.getParameters();
					List<Camera.Size> supportPreviewSizes = cameraParams.getSupportedPreviewSizes();
					// Uses the first size in the supported list, whatever its dimensions.
					cameraParams.setPreviewSize(supportPreviewSizes.get(0).width, supportPreviewSizes.get(0).height);
					mCamera.setParameters(cameraParams);

					if(mCamera != null)
						mCamera.setPreviewDisplay(mSurfaceHolder);

					// ReStart is set true just above, so in AR mode this branch runs on every
					// successful open, restoring orientation and reattaching CameraTexture's
					// buffered preview.
					if(GAMEActivity.thisActivity.ARMode && ReStart)
					{
						Log.i("CameraSurfaceView", "Camera.onSurfaceTextureAvailableRe()");
						changeOrientation(GAMEActivity.thisActivity.mOrientation);
						CameraTexture.ReStart();
						ReStart = false;
					}
				}
			}
		}
		catch(Exception exception) {
			// Any failure while opening or configuring releases a camera already opened and leaves
			// mCamera null, so later checks treat the camera as unavailable.
			Log.i("CameraSurfaceView", "Camera.surfaceCreated() Exception");
			if(mCamera != null)
				mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("CameraSurfaceView", "Camera.surfaceCreated()");
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(CheckCameraUseable()) {
			Log.i("CameraSurfaceView", "Camera.surfaceDestroyed()");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			ReStart = true;
		}

	}

	public Camera getCamra() {
		return mCamera;
	}

	/**
	 * Maps orientation 0 (first time only) to 180 degrees and direction 1, 1 to 180 degrees and
	 * direction 2, and 3 to 0 degrees and direction 0. Any other value leaves the display
	 * orientation unchanged and sends direction 0.
	 */
	public void changeOrientation(int orientation) {
		if(CheckCameraUseable()) {
			Log.i("CameraSurfaceView", "Camera.changeOrientation()");

			if (GAMEActivity.thisActivity.ARMode && mCamera != null) {
				int Dir = 0;

				if (orientation == 0 && OrientationInit) {
					mCamera.setDisplayOrientation(180);
					Dir = 1;
					OrientationInit = false;
				} else if (orientation == 1) {
					mCamera.setDisplayOrientation(180);
					Dir = 2;
				} else if (orientation == 3) {
					mCamera.setDisplayOrientation(0);
				}
				// Reaches native code even when no case matched.
				GAMELib.SetCameraTrackDir(Dir);
			}
		}
	}
}

/*
 * Tests bring the game to eGame with game.playUntilGame, queue an engine request in
 * ShadowGAMELib.REQUESTS and run one frame, so that the camera check asks request code 2 and the
 * dialog is answered. cameraCalls keeps only the recorded engine calls named On or Set Camera, so
 * each test compares the order and the count of camera traffic alone. After each test the activity
 * is torn down, and onDestroy must leave CameraSurfaceView without an instance.
 */
package com.dalrovel.mobileClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalrovel.cameratexture.CameraSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    RunGame game;

    /// The game, in eGame, on a device with or without a gyroscope; then request 1 answered.
    Camera playAndCheckCamera(boolean _bGyroscope, boolean _bGrant) throws Exception {
        // The gyroscope has to exist before launch, because onCreate reads getDefaultSensor once
        // into noGRYOSensor.
        if (_bGyroscope) {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        }
        game = RunGame.launch();
        game.playUntilGame();
        ShadowGAMELib.REQUESTS.add(GAMELib.REQUEST_CAMERA_CHECK);
        game.frame();
        PermissionsRequest request = shadowOf(game.activity).getLastRequestedPermission();
        // 2 is REQUEST_CAMERA_PERMISSION, which onRequestPermissionsResult hands to
        // CameraTexture.CheckPermissionResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION }, request.requestedPermissions);
        game.answer(_bGrant);
        return CameraSurfaceView.getInstance().getCamra();
    }

    List<String> cameraCalls() {
        List<String> found = new ArrayList<String>();
        // The record is copied to an array before the loop, so the list is read at one moment.
        for (String call : ShadowGAMELib.CALLS.toArray(new String[0]))
            if (call.matches("(On|Set)Camera.*"))
                found.add(call);
        return found;
    }

    @After
    public void finish() {
        game.controller.pause().stop().destroy();
        assertNull("onDestroy releases the camera view", CameraSurfaceView.getInstance());
    }

    @Test
    public void arRequestsOpenTheCameraAndTurnFramesOnAndOff() throws Exception {
        Camera camera = playAndCheckCamera(true, true);
        assertNotNull(camera);
        ShadowGAMELib.REQUESTS.add(GAMELib.REQUEST_CAMERA_ON);
        game.frame();
        assertTrue(game.activity.ARMode);
        // The size is read here because the expected OnCameraData string holds it; a 320 by 240
        // preview gives "OnCameraData(16 bytes, 320, 240)".
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[16]);

        // The surface comes back (the game returns to the front): the camera reopens in AR mode.
        CameraSurfaceView view = CameraSurfaceView.getInstance();
        // Destroying and creating the surface again opens a new camera, so the camera is read
        // again afterwards.
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        camera = view.getCamra();
        shadowOf(camera).invokePreviewCallback(new byte[16]);

        ShadowGAMELib.REQUESTS.add(GAMELib.REQUEST_CAMERA_OFF);
        game.frame();
        assertFalse(game.activity.ARMode);
        shadowOf(camera).invokePreviewCallback(new byte[16]);

        String frame = "OnCameraData(16 bytes, " + size.width + ", " + size.height + ")";
        // Three preview frames are fed, but the list holds two frames with SetCameraTrackDir(1)
        // between them; 0 in OnCameraCheck is PERMISSION_GRANTED.
        assertEquals(Arrays.asList("OnCameraCheck(0)", frame, "SetCameraTrackDir(1)", frame), cameraCalls());
    }

    @Test
    public void refusedCameraIsReported() throws Exception {
        playAndCheckCamera(true, false);
        // A refused request reports PERMISSION_DENIED to the engine and no frame follows.
        assertEquals(Arrays.asList("OnCameraCheck(" + android.content.pm.PackageManager.PERMISSION_DENIED + ")"), cameraCalls());
    }

    @Test
    public void withoutGyroscopeNoFrameReachesTheEngine() throws Exception {
        Camera camera = playAndCheckCamera(false, true);
        ShadowGAMELib.REQUESTS.add(GAMELib.REQUEST_CAMERA_ON);
        game.frame();
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        // Without a gyroscope, even with REQUEST_CAMERA_ON the engine gets only the check result.
        assertEquals(Arrays.asList("OnCameraCheck(0)"), cameraCalls());
    }
}

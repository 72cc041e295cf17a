package com.dalrovel.mobileClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dalrovel.cameratexture.CameraSurfaceView;
import com.dalrovel.cameratexture.CameraTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: runs the game under Robolectric, which plays the Android host and no more. It
 * launches the app's launcher activity, plays the GL thread (the surface with the game view's
 * laid-out size, then one onDrawFrame per frame) and answers the explanation and the permission
 * request as a user who agrees. The engine stand-in, ShadowGAMELib, prints what reaches the engine.
 *   mvn test -Dtest=RunGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
    public ActivityController<? extends Activity> controller;
    public GAMEActivity activity;
    public GAMEView view;
    public final GL10 gl = GLStandIn.create();
    PermissionsRequest m_kAnswered = null;

    /// Starts the launcher activity, as in a new process, and hands the game view its surface.
    public static RunGame launch() throws ClassNotFoundException {
        // Robolectric keeps static fields from one run to the next; a new process has them fresh.
        GAMEActivity.m_bIsPermissionExplain = GAMEActivity.m_bIsPermissionRequesting = false;
        GAMEActivity.m_bIsNecessaryPermissionOk = GAMEActivity.m_bIsPermissionOk = false;
        GAMEActivity.m_nNecessaryPermissionCount = 0;
        GAMEActivity.m_kLoadingDialog = null;
        CameraSurfaceView.ReleaseInstance();
        CameraTexture.This = null;
        CameraTexture.CloseTex = false;
        ShadowGAMELib.reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RunGame game = new RunGame();
        game.controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        game.activity = (GAMEActivity) game.controller.get();
        game.view = game.activity.m_kGameView;
        game.view.RENDERER.onSurfaceCreated(game.gl, null);
        game.view.RENDERER.onSurfaceChanged(game.gl, game.view.getWidth(), game.view.getHeight());
        return game;
    }

    /// One frame on the GL thread, then what it posted to the UI thread.
    public void frame() {
        view.RENDERER.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /// The user's answer: OK on the explanation; every asked permission granted, or all refused.
    public void answer(boolean _bGrant) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (GAMEActivity.m_bIsPermissionExplain && dialog != null && dialog.isShowing())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != m_kAnswered) {
            m_kAnswered = request;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, _bGrant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (_bGrant)
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // Back through the system's path, which also lets the activity ask again.
            Intent data = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /// Frames, answered as a user who agrees, until the game runs.
    public void playUntilGame() {
        for (int i = 0; i < 20 && view.RENDERER.mState != GAMEView.ViewState.eGame; ++i) {
            frame();
            answer(true);
        }
    }

    @Test
    public void run() throws Exception {
        RunGame game = launch();
        game.playUntilGame();
        for (int i = 0; i < 3; ++i)
            game.frame();
        System.out.println("renderer state: " + game.view.RENDERER.mState);
        game.controller.pause().stop().destroy();
    }
}

/*
 * Each test launches the game through RunGame before it runs and tears the activity down after it.
 * game.frame runs one renderer step, and game.answer follows both the permission explanation and a
 * permission request. The tests read the engine calls recorded in ShadowGAMELib.CALLS as strings.
 * They cover the start-up order up to OnRender, a refused permission asked again, the crash
 * report, fingers and text fields turned into OnTouch and OnTextInput on the GL thread, and pause
 * and resume.
 */
package com.dalrovel.mobileClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GAMEActivityTest {
    RunGame game;

    @Before
    public void launch() throws Exception {
        game = RunGame.launch();
    }

    @After
    public void finish() {
        game.controller.pause().stop().destroy();
    }

    /**
     * Like cameraCalls, it copies the record first, then keeps the calls with the given prefix in
     * their recorded order.
     */
    List<String> calls(String _prefix) {
        List<String> found = new ArrayList<String>();
        for (String call : ShadowGAMELib.CALLS.toArray(new String[0]))
            if (call.startsWith(_prefix))
                found.add(call);
        return found;
    }

    PermissionsRequest lastRequest() {
        return shadowOf(game.activity).getLastRequestedPermission();
    }

    /// Waits until the GL thread has run what was queued to it before.
    void waitForGLThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Events queued to the GL thread run in order, so the latch counts down only after every
        // earlier queued event has run.
        game.view.queueEvent(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    void touch(int _action, float... _xy) {
        // Two floats per pointer, and pointer i gets id i; for example, (10, 20, 100, 200) makes
        // pointer 0 at 10,20 and pointer 1 at 100,200.
        int count = _xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = _xy[2 * i];
            coords[i].y = _xy[2 * i + 1];
        }
        // The arguments after the coordinates are metaState, buttonState, x and y precision 1,
        // deviceId, edgeFlags, source and flags.
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, _action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Runs the work posted to the UI thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpExplainsAsksAndInitialisesTheEngineWithTheSurfaceSize() {
        game.frame();
        // The first frame opens the explanation; while it shows, the frames that follow ask for no
        // permission.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        game.frame();
        game.frame();
        assertNull("no request before the explanation's OK", lastRequest());

        game.playUntilGame();
        game.frame();

        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, lastRequest().requestedPermissions);
        String files = game.activity.getFilesDir().getAbsolutePath();
        // The paths are passed to the engine as UTF-8 bytes and recorded as text.
        // SetNoGryoSensor(true) follows because this test adds no gyroscope. OnInitialize gets the
        // surface size as floats.
        assertEquals(Arrays.asList("OnResume()", "SetResourcePath(false, " + files + ")",
                "SetUserDataPath(" + game.activity.getDir("userdata", 0).getAbsolutePath() + ")",
                "SetNoGryoSensor(true)",
                "OnInitialize(GAMEActivity, " + (float) game.view.getWidth() + ", " + (float) game.view.getHeight() + ")",
                "GetRequest(=0)", "OnRender()"), ShadowGAMELib.CALLS);
        assertTrue(game.view.getWidth() > 0);
        // HideLoadingProgress sets the dialog to null on the UI thread.
        assertNull("eLibInit hides the loading progress", GAMEActivity.m_kLoadingDialog);
    }

    @Test
    public void refusedPermissionIsAskedAgainOneRequestAtATimeAndHoldsTheEngine() {
        game.frame();
        game.answer(true);
        game.frame();
        game.frame();
        PermissionsRequest first = lastRequest();
        game.answer(false);
        game.frame();
        // A refused answer makes the next frame send a new request object.
        PermissionsRequest again = lastRequest();
        assertNotSame("asked again", first, again);
        game.frame();
        game.frame();
        // m_bIsPermissionRequesting keeps later frames from opening a second request while this
        // one waits.
        assertSame("one request open at a time", again, lastRequest());
        assertEquals(GAMEView.ViewState.ePermissionCheck, game.view.RENDERER.mState);
        assertEquals(new ArrayList<String>(), calls("OnInitialize"));

        game.playUntilGame();
        // After the grant, the engine is initialised exactly once, even though it was held through
        // several frames.
        assertEquals(1, calls("OnInitialize").size());
    }

    @Test
    public void crashReportHoldsTheGLInfo() throws Exception {
        // CrashHandler.install in onCreate made this the default handler, and it writes crash_
        // followed by the time in milliseconds and .txt in the files folder.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("engine lost"));

        File[] reports = game.activity.getFilesDir().listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        // The GL info given to setGLInfo comes first, before the thread line and the stack trace.
        assertTrue(report, report.startsWith("GLRender: Stand-in renderer\nGLVersion: OpenGL ES 2.0 stand-in"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: engine lost"));
    }

    @Test
    public void fingersReachTheEngineOnTheGLThread() throws Exception {
        game.playUntilGame();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // The pointer index is in the action's index bits, so this puts pointer 1 down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 30, 40, 110, 210);
        // This move has no OnTouch in the expected list.
        touch(MotionEvent.ACTION_MOVE, 1.5f, 300, 120, 2);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 40, 130, 230);
        touch(MotionEvent.ACTION_UP, 35, 45);
        // Finger 0 is already up, so this second up is expected to reach nothing.
        touch(MotionEvent.ACTION_UP, 50, 60);
        // A cancelled gesture lifts every finger still down; later moves of theirs reach nothing.
        touch(MotionEvent.ACTION_DOWN, 5, 6);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 6, 7, 8);
        // The cancel is expected to lift both fingers as action 1, each at its cancel position.
        touch(MotionEvent.ACTION_CANCEL, 15, 16, 17, 18);
        touch(MotionEvent.ACTION_MOVE, 25, 26, 27, 28);
        waitForGLThread();

        assertEquals(Arrays.asList("OnTouch(0, 0, 10.0, 20.0)", "OnTouch(0, 1, 100.0, 200.0)",
                "OnTouch(2, 0, 30.0, 40.0)", "OnTouch(2, 1, 110.0, 210.0)",
                "OnTouch(1, 1, 130.0, 230.0)", "OnTouch(1, 0, 35.0, 45.0)",
                "OnTouch(0, 0, 5.0, 6.0)", "OnTouch(0, 1, 7.0, 8.0)",
                "OnTouch(1, 0, 15.0, 16.0)", "OnTouch(1, 1, 17.0, 18.0)"), calls("OnTouch"));
    }

    @Test
    public void passwordFieldSendsItsTextAndDoneCloses() throws Exception {
        // StartTextInput reaches GameActivityHandler as message 1 on the main looper; idling runs
        // OpenTextInput.
        GAMELib.StartTextInput(GAMELib.INPUT_TYPE_PASSWORD, "abc");
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = game.activity.m_kTextInput;
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        assertEquals("abc", field.getText().toString());
        assertTrue(shadowOf(GAMELib.m_kInputMethodManager).isSoftInputVisible());

        // The listener is added after setText("abc"), so only this edit sends TEXTINPUT_UPDATE,
        // with "abcd".
        field.append("d");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForGLThread();

        // The second number is the action, 0 for the update and 1 for the DONE sent by
        // CloseTextInput.
        assertEquals(Arrays.asList("OnTextInput(0, 0, abcd)", "OnTextInput(0, 1, abcd)"), calls("OnTextInput"));
        assertNull(game.activity.m_kTextInput);
        // indexOfChild gives -1 once CloseTextInput has removed the field from the layout.
        assertEquals(-1, game.activity.m_kLayout.indexOfChild(field));
        assertFalse(shadowOf(GAMELib.m_kInputMethodManager).isSoftInputVisible());
    }

    @Test
    public void fingerDownClosesAFieldStartedEmpty() throws Exception {
        GAMELib.StartTextInput(GAMELib.INPUT_TYPE_NUM, "");
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = game.activity.m_kTextInput;
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        field.append("7");

        // A finger going down is expected to close the open field, which sends its text with the
        // DONE action.
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        waitForGLThread();

        // Only "7" is sent: the empty start text was set before the watcher was added.
        assertEquals(Arrays.asList("OnTextInput(0, 0, 7)", "OnTextInput(0, 1, 7)"), calls("OnTextInput"));
        assertNull(game.activity.m_kTextInput);
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        game.controller.pause();
        assertTrue(game.view.RENDERER.mPause);
        game.controller.resume();
        assertFalse(game.view.RENDERER.mPause);
        // The first OnResume comes from the launch; pause and resume each add one more call.
        assertEquals(Arrays.asList("OnResume()", "OnPause()", "OnResume()"), ShadowGAMELib.CALLS);
    }
}

/*
 * Checks XlPlayVideo under Robolectric. Play adds a video layout to the content root, which the
 * tests inspect through ShadowVideoView while they call its prepared and completion listeners and
 * press its buttons. Each way of finishing must remove the layout and send one finish event.
 * Posted work runs only when settle idles the main looper for the given time, so settle's duration
 * drives the one-second progress steps. The after-method stops the video at the end of each test.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XlPlayVideoTest {
    /**
     * The URI each test plays, compared with the URI ShadowVideoView recorded.
     */
    static final String MOVIE = "file:///sdcard/intro.mp4";
    ViewGroup root;
    XlPlayVideo video;
    /**
     * Event names the listener received, in order; assertFinished compares it to an exact list.
     */
    final List<String> events = new ArrayList<String>();

    /**
     * Clears both static singletons so getInstance gives a fresh player bound to this test's
     * activity.
     */
    @Before
    public void create() {
        XlPlayVideo.m_Inst = null;
        XlAccountAPI.m_ParentView = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        video = XlPlayVideo.getInstance(activity);
        video.setOnEventListener((event, params) -> events.add(event));
    }

    @After
    public void stop() {
        video.Stop();
        settle(Duration.ZERO);
    }

    /**
     * Duration.ZERO runs only tasks already due; one second runs the tasks posted up to a second
     * ahead, as the progress steps need.
     */
    void settle(Duration _time) {
        shadowOf(Looper.getMainLooper()).idleFor(_time);
    }

    /**
     * Looked up on each call, so a test that needs the shadow after the player is torn down must
     * keep its own reference first.
     */
    ShadowVideoView player() {
        return shadowOf(video.m_VideoView);
    }

    /**
     * What every way of finishing must leave: the layout reference cleared, nothing in the root,
     * and exactly one VIDEO_EVENT_FINISH, so a second finish event fails it.
     */
    void assertFinished() {
        assertNull(video.m_VideoLayout);
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList(XlPlayVideo.VIDEO_EVENT_FINISH), events);
    }

    @Test
    public void fullScreenWithSkipPlaysAndItsButtonStops() {
        // The second Play comes while the first is active and must be ignored: the root keeps one
        // child and the first URI stays set.
        video.Play(MOVIE, true, false);
        video.Play("file:///sdcard/other.mp4", true, false);
        settle(Duration.ZERO);
        assertEquals(1, root.getChildCount());
        assertEquals(MOVIE, player().getVideoURIString());
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.m_VideoLayout.getLayoutParams().width);
        assertTrue(video.m_Skipbtn.isShown());

        // Kept before the click so this player's state can still be checked once the finish clears
        // the layout.
        ShadowVideoView stopped = player();
        video.m_Skipbtn.performClick();
        settle(Duration.ZERO);
        assertEquals(ShadowVideoView.STOP, stopped.getCurrentVideoState());
        assertFinished();
    }

    @Test
    public void rectangleWithoutSkipLoopsAndIgnoresTaps() {
        // Skip off, loop on, placed at x 10, y 20 with a size of 300 by 200.
        video.Play(MOVIE, false, true, 10, 20, 300, 200);
        settle(Duration.ZERO);
        assertEquals(10, video.m_VideoLayout.getX(), 0);
        assertEquals(20, video.m_VideoLayout.getY(), 0);
        assertEquals(300, video.m_VideoLayout.getLayoutParams().width);
        assertEquals(200, video.m_VideoLayout.getLayoutParams().height);
        // The test calls the prepared listener itself with a new MediaPlayer and checks that
        // looping was turned on for it.
        MediaPlayer mp = new MediaPlayer();
        player().getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());

        // With skip off, a tap on the video must neither stop it nor send an event.
        video.m_VideoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        video.m_VideoView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 50, 50, 0));
        settle(Duration.ZERO);
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void resumeSeeksBackToThePausedPosition() {
        video.Play(MOVIE, false, false);
        settle(Duration.ZERO);
        // Seeks to 4000 ms before pausing and to 0 after it, so only a position saved by Pause can
        // bring the video back to 4000 on Resume.
        video.m_VideoView.seekTo(4000);
        video.Pause();
        assertEquals(ShadowVideoView.PAUSE, player().getCurrentVideoState());
        video.m_VideoView.seekTo(0);
        video.Resume();
        assertEquals(4000, video.m_VideoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
    }

    @Test
    public void completionStopsAndSendsFinish() throws Exception {
        video.Play(MOVIE, false, false);
        settle(Duration.ZERO);
        // A Stop from another thread is still queued when the completion stops the video.
        Thread other = new Thread(video::Stop);
        other.start();
        other.join();
        // The completion arrives after the other thread's Stop is queued but before settle runs
        // it; assertFinished then demands one finish event in all.
        player().getOnCompletionListener().onCompletion(new MediaPlayer());
        settle(Duration.ZERO);
        assertFinished();
    }

    @Test
    public void patchModeAnimatesAndAdvancesTheProgressEachSecond() {
        ShadowChoreographer.setPaused(true);
        video.Play(MOVIE, true, false);
        settle(Duration.ZERO);
        // With skip on, Play shows a two-frame sprite animation and runs animations on the scale
        // and rotate views.
        assertEquals(2, ((AnimationDrawable) video.m_SpriteView.getDrawable()).getNumberOfFrames());
        assertTrue(video.m_ScaleView.getAnimation() != null && video.m_RotateView.getAnimation() != null);
        assertEquals(0, video.m_ProgressBar.getProgress());
        // Each second of looper time raises the progress by one; SetProgress overrides it at once,
        // without settle.
        settle(Duration.ofSeconds(1));
        assertEquals(1, video.m_ProgressBar.getProgress());
        settle(Duration.ofSeconds(1));
        assertEquals(2, video.m_ProgressBar.getProgress());
        video.SetProgress(50);
        assertEquals(50, video.m_ProgressBar.getProgress());

        // Played again after Stop, the progress starts over at one step a second.
        video.Stop();
        video.Play(MOVIE, true, false);
        settle(Duration.ofSeconds(1));
        assertEquals(1, video.m_ProgressBar.getProgress());
    }

    @Test
    public void touchStartModeStopsWhenItsViewIsTapped() {
        // The animation mode is set before Play; in touch-start mode no progress bar is made, and
        // a click on the alpha view finishes the video.
        video.m_nAnimState = XlPlayVideo.EPlayVideoAnim.ANIM_TOUCHSTART.ordinal();
        video.Play(MOVIE, false, false);
        settle(Duration.ZERO);
        assertNull(video.m_ProgressBar);
        video.m_AlphaView.performClick();
        settle(Duration.ZERO);
        assertFinished();
    }
}

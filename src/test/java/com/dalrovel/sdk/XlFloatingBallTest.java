/*
 * Drives the floating ball under Robolectric. Each test gets a fresh activity with the ball shown,
 * then feeds it synthetic touch events. It checks the ball's views, its menu buttons, the web page
 * it opens, the confirm dialog and the events sent to its listener. Work the ball posts to the
 * main looper runs only when settle advances that looper, so every call that changes views is
 * followed by settle before the assertions.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XlFloatingBallTest {
    Activity activity;
    ViewGroup root;
    XlFloatingBall ball;
    /**
     * Event codes the listener received, in order; tests compare it to an exact list, so a
     * duplicate or extra event fails them.
     */
    final List<Integer> events = new ArrayList<Integer>();

    /**
     * Clears both static singletons so getInstance builds a ball for this test's activity, not one
     * left from an earlier test. The first settle runs anything getInstance posted; the second
     * lays the shown ball out so its size and place can be asserted.
     */
    @Before
    public void show() {
        XlFloatingBall.m_Inst = null;
        XlAccountAPI.m_ParentView = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        ball = XlFloatingBall.getInstance(activity);
        ball.setOnEventListener((event, params) -> events.add(event));
        settle();
        ball.setFloatBallVisible(1, 8);
        settle();
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Sends DOWN at (_x, _y), then _moves MOVE events each 60 px further right and down, then UP
     * at the last point, with event times 0 to _moves + 1. With _moves 0 it is a tap; with 10
     * moves from (10, 10) it ends at (610, 610), in _view's own coordinates.
     */
    void touch(View _view, float _x, float _y, int _moves) {
        _view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, _x, _y, 0));
        for (int i = 1; i <= _moves; ++i)
            _view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, _x + 60 * i, _y + 60 * i, 0));
        _view.dispatchTouchEvent(MotionEvent.obtain(0, _moves + 1, MotionEvent.ACTION_UP, _x + 60 * _moves, _y + 60 * _moves, 0));
        settle();
    }

    /**
     * Taps a menu button at (5, 5) within it; the button is found by its resource id name inside
     * the menu view.
     */
    void tap(String _button) {
        touch(ball.m_FloatballView.findViewById(XlUtil.GetResourseIdByName(activity, "id", _button)), 5, 5, 0);
    }

    @Test
    public void showPutsTheBallAtTheBottomRightAndRemoveTakesItAway() {
        View btn = ball.m_FloatBtn;
        assertTrue(ball.isFloatBallShow());
        assertTrue(btn.getWidth() > 0);
        // The ball's right and bottom edges meet those of the content root.
        assertEquals(root.getMeasuredWidth() - btn.getWidth(), btn.getX(), 0);
        assertEquals(root.getMeasuredHeight() - btn.getHeight(), btn.getY(), 0);

        // 2 takes the ball away; after settle the root has no children.
        ball.setFloatBallVisible(2, 0);
        settle();
        assertEquals(0, root.getChildCount());
        assertFalse(ball.isFloatBallShow());
    }

    /**
     * The threads are joined before settle, so whatever they posted runs only in settle on the
     * main looper. The ball must then be shown, and the back-to-back 2 and 0 calls must still
     * leave the root empty.
     */
    @Test
    public void callsFromAnotherThreadWaitForTheViewsAndTheirRemoval() throws Exception {
        ball.setFloatBallVisible(2, 0);
        settle();
        XlFloatingBall.m_Inst = null;
        onAnotherThread(() -> XlFloatingBall.getInstance(activity).setFloatBallVisible(1, 8));
        settle();
        assertTrue(XlFloatingBall.m_Inst.isFloatBallShow());

        onAnotherThread(() -> {
            XlFloatingBall.m_Inst.setFloatBallVisible(2, 0);
            XlFloatingBall.m_Inst.setFloatBallVisible(0, 0);
        });
        settle();
        assertEquals(0, root.getChildCount());
    }

    void onAnotherThread(Runnable _calls) throws InterruptedException {
        Thread other = new Thread(_calls);
        other.start();
        other.join();
    }

    @Test
    public void tapOpensTheCircleMenuAndBackBringsTheBallBack() {
        // A touch with no moves at (300, 460) counts as a tap: it makes the ball INVISIBLE, so it
        // keeps its place, and shows the menu.
        touch(ball.m_FloatBtn, 300, 460, 0);
        assertEquals(View.INVISIBLE, ball.m_FloatBtn.getVisibility());
        assertTrue(ball.m_FloatballView.isShown());

        tap("x_floatball_back");
        assertTrue(ball.m_FloatBtn.isShown());
        assertEquals(View.INVISIBLE, ball.m_FloatballView.getVisibility());
    }

    @Test
    public void newsOpensItsPageInTheWebView() {
        touch(ball.m_FloatBtn, 300, 460, 0);
        tap("x_floatball_news");

        // The news button starts XlFloatWebViewActivity with the redirect URL in the weburl extra;
        // building that activity from the same intent checks that its web view loads the URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XlFloatWebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = XlAccountAPI.getMobileRedirUrl("news");
        assertEquals(url, intent.getStringExtra("weburl"));
        XlFloatWebViewActivity page = Robolectric.buildActivity(XlFloatWebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(page.m_WebView).getLastLoadedUrl());
    }

    @Test
    public void hideAsksAndOnlyItsOkHidesAndCloses() {
        touch(ball.m_FloatBtn, 300, 460, 0);
        tap("x_floatball_hide");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must leave the menu open and send nothing; only OK, on the second try, removes
        // the ball and sends exactly one FLOATBALL_EVENT_CLOSE.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(ball.m_FloatballView.isShown());
        assertEquals(Arrays.asList(), events);

        tap("x_floatball_hide");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ball.isFloatBallShow());
        assertEquals(Arrays.asList(XlFloatingBall.FLOATBALL_EVENT_CLOSE), events);
    }

    @Test
    public void dragMovesTheBallWithinTheRootAndOpensNothing() {
        // Ten moves of 60 px down and right from (10, 10) would carry the ball past the bottom
        // right corner; the assertions require it to stay at that corner. A drag must not count as
        // a tap, so the menu stays hidden and no activity starts.
        ball.setFloatBallVisible(1, 1);
        settle();
        View btn = ball.m_FloatBtn;
        touch(btn, 10, 10, 10);
        assertEquals(root.getMeasuredWidth() - btn.getMeasuredWidth(), btn.getX(), 0);
        assertEquals(root.getMeasuredHeight() - btn.getMeasuredHeight(), btn.getY(), 0);
        assertTrue(btn.isShown());
        assertEquals(View.INVISIBLE, ball.m_FloatballView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

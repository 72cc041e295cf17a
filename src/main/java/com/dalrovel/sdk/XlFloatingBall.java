/*
 * Puts a draggable floating ball and a panel of shortcut buttons (the circle view) over an
 * activity's content, and sends each shortcut to a web-view activity. One shared instance, made by
 * getInstance, reads its flags from string and integer resources, then builds both views on the UI
 * thread, ball first, and both start invisible. Tapping the ball swaps it for the circle view, and
 * the back button swaps them back. The hide button asks for confirmation, then reports
 * FLOATBALL_EVENT_CLOSE to the listener. Every view change goes through runOnUiThread and
 * re-checks the view fields there, because goneFloatBall removes the views and nulls those fields.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class XlFloatingBall {
    final String TAG = "XlFloatingBall";

    /**
     * Set from the xlpay string resource in the constructor. A value of 1 shows the pay button and
     * hides the lobi button; any other value does the reverse, including 0 when the resource is
     * missing or not a number.
     */
    int m_nIsXlPay = 0;
    /**
     * Read the same way from xlfloatball_twitter. A value of 1 shows the twitter button in place
     * of the fb button; any other value shows fb.
     */
    int m_nIsTwitter = 0;
    /**
     * Index into EFloatBallAnim, read from the xlfloatball_anim integer resource. Every use
     * indexes values() with it, so it must be 0, 1 or 2, or those lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    int m_nAnimState = 0;
    /**
     * Static, so getInstance hands out one object per process. It is never cleared here, so after
     * goneFloatBall the same object stays with its view fields null.
     */
    static XlFloatingBall m_Inst;
    /**
     * Static, and set only by the constructor when the animation state is not ANIM_NONE. Every use
     * sits behind an ANIM_DEFAULT check, so it is non-null wherever it is called.
     */
    private static XlAnimate m_anim = null;

    /**
     * Sent to the listener, with no extra strings, after the user confirms the hide dialog.
     */
    public static final int FLOATBALL_EVENT_CLOSE = 1;

    /**
     * Alpha for the circle view's buttons while pressed; the ball itself dims to 0.5 instead.
     */
    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    /**
     * Separates taps from drags by counting ACTION_MOVE events, not pixels. A gesture with 9 move
     * events still acts as a tap; one with 10 does not.
     */
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;
    /**
     * Size in dp; initFloatingBall multiplies it by the screen density, so 48 at density 3.0 gives
     * 144 px and at density 1.5 gives 72 px.
     */
    final int FLOAT_BALL_WIDTH = 48;
    final int FLOAT_BALL_HEIGHT = 48;
    /**
     * These ordinals are what setFloatBallVisible receives: 0 is HIDE, 1 is SHOW, 2 is GONE.
     */
    public enum EFloatBallVisible {
        HIDE,
        SHOW,
        GONE
    }
    /**
     * Chosen by ordinal from m_nAnimState. Only ANIM_DEFAULT starts any animation; MAX fetches the
     * animator but runs nothing.
     */
    public enum EFloatBallAnim
    {
        ANIM_NONE,
        ANIM_DEFAULT,
        MAX
    }
    /**
     * Ordinals are passed to showFloatBall. ORIGINAL (0) keeps the current position, and MAX only
     * marks the upper bound of the range.
     */
    public enum EFloatBallPos
    {
        ORIGINAL,
        LEFT_TOP,
        LEFT_CENTER,
        LEFT_DOWN,
        CENTER_TOP,
        CENTER_DOWN,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_DOWN,
        MAX
    }

    /**
     * May stay null; notifyOnEventListener then drops events.
     */
    OnEventListener m_OnEventListener = null;
    Activity m_MainAC;
    /**
     * Parent of both views: the shared XlAccountAPI parent view, or the activity's content frame
     * if that is null.
     */
    ViewGroup m_RootView;
    /**
     * Inflated circle view. It is null before initCircleView's runnable runs and again after
     * goneFloatBall.
     */
    View m_FloatballView;
    /**
     * Wrapper around m_FloatBtn; this wrapper is the child actually added to and removed from
     * m_RootView.
     */
    LinearLayout m_FloatBallLinearLayout;
    /**
     * The ball. Whether it is null is the test the show, hide and gone runnables use to know
     * whether the ball exists.
     */
    ImageButton m_FloatBtn;
    /**
     * Reads both flags before calling the init methods, because initCircleView's runnable uses
     * them to choose which buttons are visible. The init runnables run at once on the UI thread
     * and are queued otherwise, so the views may not exist yet when the constructor returns.
     */
    public XlFloatingBall(Activity _ac)
    {
        m_MainAC = _ac;
        m_RootView = XlAccountAPI.m_ParentView;
        if ( m_RootView == null )
        {
            m_RootView = _ac.findViewById(android.R.id.content);
        }
        // A zero id means there is no such resource, and the flag stays 0. A value that is not a
        // whole number, such as "yes", is logged and also leaves the flag at 0.
        int nIsXlPay = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlpay");
        if(nIsXlPay != 0) {
            try {
                m_nIsXlPay = Integer.parseInt(m_MainAC.getResources().getString(nIsXlPay));
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
            Log.d(TAG, "xpay " + m_nIsXlPay);
        }

        int nIsTwitter = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlfloatball_twitter");
        if(nIsTwitter != 0) {
            try {
                m_nIsTwitter = Integer.parseInt(m_MainAC.getResources().getString(nIsTwitter));
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
            Log.d(TAG, "xlfloatball_twitter " + m_nIsTwitter);
        }

        int animID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_anim");
        m_nAnimState = m_MainAC.getResources().getInteger(animID);

        // Only ANIM_NONE skips fetching the animator; ANIM_DEFAULT and MAX both fetch it.
        if ( EFloatBallAnim.values()[m_nAnimState] != EFloatBallAnim.ANIM_NONE )
        {
            m_anim = XlAnimate.getInstance();
        }

        // Order matters: the ball's layout is added to the root first and the circle view after
        // it, so the circle view comes later in the root's child order.
        initFloatingBall();
        initCircleView();
    }
    public interface OnEventListener {
        void onEventCall( int _nEvent, String... params );
    }
    /**
     * Only one listener is kept; a new call replaces the previous one, and null removes it.
     */
    public void setOnEventListener(OnEventListener _onEventListener) {
        m_OnEventListener = _onEventListener;
    }
    /**
     * With no extra arguments, params arrives as an empty array, not null.
     */
    void notifyOnEventListener( int _nEvent, String... params )
    {
        if ( m_OnEventListener != null )
        {
            m_OnEventListener.onEventCall(_nEvent, params);
        }
    }
    /**
     * Lazy singleton. Only the first call's activity is used; later calls ignore _ac and return
     * the same object, so the ball stays bound to the first activity passed.
     */
    public static XlFloatingBall getInstance(Activity _ac)
    {
        if ( m_Inst == null )
        {
            m_Inst = new XlFloatingBall(_ac);
        }
        return m_Inst;
    }

    /**
     * Opens XlFloatWebViewActivity, passing the redirect URL built from _target as "weburl" and
     * _target itself as "target". The activity is started from m_MainAC rather than the
     * application context, so no new-task flag is needed.
     */
    public void startFloatWebView(String _target) {
        if ( m_MainAC != null )
        {
            String url = XlAccountAPI.getMobileRedirUrl(_target);
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlFloatWebViewActivity.class);
            intent.putExtra("weburl", url);
            intent.putExtra("target", _target);

            m_MainAC.startActivity(intent);
        }
    }

    /**
     * Builds the circle view on the UI thread, hidden, and wires a tap action to each button.
     * Every button uses the same pattern: ACTION_DOWN resets the move count and dims the button,
     * ACTION_MOVE counts moves, and ACTION_UP restores full alpha and acts only if fewer than
     * BUTTON_CLICK_OUTSIDE_RANGE moves were counted.
     */
    public void initCircleView()
    {
        if ( m_MainAC != null )
        {
            Log.d(TAG, "initCircleView");
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int layout_id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_floatingball");
                    LayoutInflater inflater = m_MainAC.getLayoutInflater();
                    // Inflated with no parent, so addView below attaches it using the root view's
                    // default layout params.
                    m_FloatballView = inflater.inflate(layout_id, null);
                    m_RootView.addView(m_FloatballView);
                    // Starts hidden; showCircleView makes it visible after a tap on the ball.
                    m_FloatballView.setVisibility(View.INVISIBLE);

                    int backID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_back");
                    Button backbtn = m_FloatballView.findViewById(backID);
                    backbtn.setOnTouchListener(new View.OnTouchListener() {
                        // Count of ACTION_MOVE events in the current gesture, reset on each
                        // ACTION_DOWN. Each button's listener keeps its own count.
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        // ORIGINAL brings the ball back wherever it was last
                                        // dragged.
                                        showFloatBall(EFloatBallPos.ORIGINAL.ordinal());
                                        hideCircleView();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            // Returning false leaves the event to the button's own touch handling
                            // as well.
                            return false;
                        }
                    });
                    int hideID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_hide");
                    Button hidebtn = m_FloatballView.findViewById(hideID);
                    hidebtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        // The dialog does the hiding, and only if the user
                                        // confirms.
                                        showHideDialog();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                    int newsID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_news");
                    Button newsbtn = m_FloatballView.findViewById(newsID);
                    newsbtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        // The news, cs, lobi, fb, twitter, prize and pay buttons
                                        // differ only in the target string they hand to
                                        // startFloatWebView.
                                        startFloatWebView("news");
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                    int csID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_cs");
                    Button csbtn = m_FloatballView.findViewById(csID);
                    csbtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                nIsMove = 0;
                                v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                v.setAlpha(1.f);
                                if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                    startFloatWebView("cs");
                                }
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                nIsMove++;
                                break;
                            }
                        }
                        return false;
                        }
                    });
                    int lobiID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_lobi");
                    Button lobibtn = m_FloatballView.findViewById(lobiID);
                    // Lobi and pay are alternatives: lobi is shown when the xlpay flag is anything
                    // but 1, and pay only when it is 1 (see the pay button below).
                    if( m_nIsXlPay == 1 ) {
                        lobibtn.setVisibility(View.INVISIBLE);
                    } else {
                        lobibtn.setVisibility(View.VISIBLE);
                    }
                    lobibtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        startFloatWebView("lobi");
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                    int fbID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_fb");
                    Button fbbtn = m_FloatballView.findViewById(fbID);
                    // The fb and twitter buttons swap the same way, on the twitter flag.
                    if( m_nIsTwitter == 1 ) {
                        fbbtn.setVisibility(View.INVISIBLE);
                    } else {
                        fbbtn.setVisibility(View.VISIBLE);
                    }
                    fbbtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        startFloatWebView("fb");
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });

                    int twitterID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_twitter");
                    Button twitterBtn = m_FloatballView.findViewById(twitterID);
                    if( m_nIsTwitter == 1 ) {
                        twitterBtn.setVisibility(View.VISIBLE);
                    } else {
                        twitterBtn.setVisibility(View.INVISIBLE);
                    }
                    twitterBtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        startFloatWebView("twitter");
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });

                    // Prize has no flag and keeps the visibility set in the layout.
                    int prizeID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_prize");
                    Button prizebtn = m_FloatballView.findViewById(prizeID);
                    prizebtn.setOnTouchListener(new View.OnTouchListener() {
                         int nIsMove = 0;

                        @Override
                         public boolean onTouch(View v, MotionEvent event) {
                         switch (event.getAction()) {
                             case MotionEvent.ACTION_DOWN: {
                                 nIsMove = 0;
                                 v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                 break;
                             }
                             case MotionEvent.ACTION_UP: {
                                 v.setAlpha(1.f);
                                 if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                     startFloatWebView("prize");
                                 }
                                 break;
                             }
                             case MotionEvent.ACTION_MOVE: {
                                 nIsMove++;
                                 break;
                             }
                         }
                             return false;
                         }
                    });
                    int payID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_pay");
                    Button paybtn = m_FloatballView.findViewById(payID);
                    if( m_nIsXlPay == 1 ) {
                        paybtn.setVisibility(View.VISIBLE);
                    } else {
                        paybtn.setVisibility(View.INVISIBLE);
                    }
                    paybtn.setOnTouchListener(new View.OnTouchListener() {
                        int nIsMove = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        startFloatWebView("xpay");
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });

                    // m_anim is non-null here, since the constructor fetches it for every state
                    // except ANIM_NONE. Of each alternative pair (pay or lobi, twitter or fb),
                    // only the visible button gets the translate animation, with the same offsets
                    // either way.
                    if ( EFloatBallAnim.values()[m_nAnimState] == EFloatBallAnim.ANIM_DEFAULT ) {
                        m_anim.SetRotateAnim(backbtn, 5000);
                        int circleID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_circle");
                        Button circlebtn = m_FloatballView.findViewById(circleID);
                        m_anim.SetAlphaAnim(circlebtn, 0.5f, 1000);

                        m_anim.SetTraslateAnim(hidebtn, -5.f, 5.f, 400);
                        m_anim.SetTraslateAnim(newsbtn, 0.f, 5.f, 400);
                        m_anim.SetTraslateAnim(csbtn, -5.f, -5.f, 400);
                        if( m_nIsXlPay == 1 ) {
                            m_anim.SetTraslateAnim(paybtn, 0.f, -5.f, 400);
                        } else {
                            m_anim.SetTraslateAnim(lobibtn, 0.f, -5.f, 400);
                        }
                        if( m_nIsTwitter == 1 ) {
                            m_anim.SetTraslateAnim(twitterBtn, 5.f, -5.f, 400);
                        } else {
                            m_anim.SetTraslateAnim(fbbtn, 5.f, -5.f, 400);
                        }
                        m_anim.SetTraslateAnim(prizebtn, 5.f, 5.f, 400);
                    }
                }
            });
        }
    }

    /**
     * Builds the ball on the UI thread: a LinearLayout holding one ImageButton, sized 48 dp square
     * and kept invisible until showFloatBall.
     */
    public void initFloatingBall() {
        if( m_MainAC != null ) {
            Log.d(TAG, "initFloatingBall ParentView: " + m_RootView.toString());
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_FloatBallLinearLayout = new LinearLayout(m_MainAC);
                    m_RootView.addView(m_FloatBallLinearLayout);

                    int alphabgID = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "alphabg");
                    m_FloatBallLinearLayout.setBackgroundResource(alphabgID);

                    m_FloatBtn = new ImageButton(m_MainAC);
                    // The button must be added before its params are read. addView gives it the
                    // LinearLayout's default LayoutParams, which is the type the cast below
                    // expects.
                    m_FloatBallLinearLayout.addView(m_FloatBtn);

                    int imgID = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "icon_ball_y");
                    m_FloatBtn.setBackgroundResource(imgID);

                    LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) m_FloatBtn.getLayoutParams();

                    WindowManager wm = (WindowManager) m_MainAC.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    Log.d(TAG, "density:" + metrics.density);
                    // The int cast truncates. At density 2.625, 48 dp is exactly 126 px; at
                    // density 1.33 it is 63.84, which becomes 63.
                    layoutparams.height = (int)(FLOAT_BALL_HEIGHT*metrics.density);
                    layoutparams.width = (int)(FLOAT_BALL_WIDTH*metrics.density);
                    m_FloatBtn.setLayoutParams(layoutparams);

                    m_FloatBtn.setScaleType(ImageButton.ScaleType.FIT_XY);

                    m_FloatBtn.setVisibility(View.INVISIBLE);
                    // drag the ball around, clamped to the root view; a short touch opens the circle view
                    m_FloatBtn.setOnTouchListener(new View.OnTouchListener() {
                        // Offset from the finger's screen position to the ball's position in its
                        // parent, captured on ACTION_DOWN. Adding it back on each move keeps the
                        // ball from jumping under the finger, and the parent's own screen offset
                        // cancels out because only differences are used.
                        float fdX = 0;
                        float fdY = 0;
                        int nIsMove = 0;
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    nIsMove = 0;
                                    // Example: with the ball at x 100 and the finger at raw x 130,
                                    // fdX is -30; a move to raw x 200 then places the ball at 170.
                                    fdX = v.getX() - event.getRawX();
                                    fdY = v.getY() - event.getRawY();
                                    v.setAlpha(0.5f);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    v.setAlpha(1.f);
                                    if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                                        // A tap swaps the ball for the circle view, and
                                        // hideFloatBall also clears the ball's alpha animation.
                                        hideFloatBall();
                                        showCircleView();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    float finX = event.getRawX() + fdX;
                                    float finY = event.getRawY() + fdY;
                                    // Clamps against the root's measured size so the whole ball
                                    // stays inside. With a root 1080 wide and a ball 144 wide, x
                                    // is held within 0 to 936.
                                    if( finX < 0 )
                                        finX = 0;
                                    if( finX > m_RootView.getMeasuredWidth() - v.getMeasuredWidth() )
                                        finX = m_RootView.getMeasuredWidth() - v.getMeasuredWidth();

                                    if( finY < 0 )
                                        finY = 0;
                                    if( finY > m_RootView.getMeasuredHeight() - v.getMeasuredHeight() )
                                        finY = m_RootView.getMeasuredHeight() - v.getMeasuredHeight();

                                    // A zero-duration animation moves the ball at once. The
                                    // position stays set while the ball is hidden, which is what
                                    // the ORIGINAL position relies on.
                                    v.animate().x(finX).y(finY).setDuration(0).start();
                                    // Counted after clamping, so a drag pinned against an edge
                                    // still counts as movement.
                                    nIsMove++;
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds and shows a dialog directly, so it must run on the UI thread, as it does from the
     * hide button's listener. Each text falls back to its English default when its string resource
     * id is 0.
     */
    public void showHideDialog() {
        String tip = "Are you sure to close floating ball?";
        String ok = "ok";
        String cancel = "cancel";

        int id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_floatball_hide_tip");
        if ( id != 0 )
        {
            tip = m_MainAC.getResources().getString(id);
        }
        id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        if ( id != 0 )
        {
            ok = m_MainAC.getResources().getString(id);
        }
        id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        if ( id != 0 )
        {
            cancel = m_MainAC.getResources().getString(id);
        }

        AlertDialog.Builder dialog = XlUtil.GetDialog(m_MainAC, tip, "");
        dialog.setPositiveButton(ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On confirm, both views are hidden before the listener hears
                        // FLOATBALL_EVENT_CLOSE. The views stay attached, so setFloatBallVisible
                        // can show the ball again.
                        hideFloatBall();
                        hideCircleView();
                        notifyOnEventListener(FLOATBALL_EVENT_CLOSE);
                    }
                });
        dialog.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    // Cancel needs no work; the dialog closes itself when a button is pressed.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        dialog.show();
    }

    /**
     * _nVisible is an EFloatBallVisible ordinal and must be 0 to 2, or values() throws
     * ArrayIndexOutOfBoundsException. HIDE hides both views, SHOW shows only the ball at _nPos and
     * leaves the circle view as it is, and GONE detaches both views.
     */
    public void setFloatBallVisible(int _nVisible, int _nPos)
    {
        if( EFloatBallVisible.values()[_nVisible] == EFloatBallVisible.HIDE ) {
            hideCircleView();
            hideFloatBall();
        } else if( EFloatBallVisible.values()[_nVisible] == EFloatBallVisible.SHOW ) {
            showFloatBall(_nPos);
        } else if( EFloatBallVisible.values()[_nVisible] == EFloatBallVisible.GONE ) {
            goneFloatBall();
        }
    }

    /**
     * isShown is true only when a view and all its ancestors are visible and it is attached to a
     * window. This therefore reports whether either the ball or the circle view is on screen;
     * after goneFloatBall both fields are null and the result is false.
     */
    public boolean isFloatBallShow()
    {
        boolean ret = false;
        if( m_FloatBtn != null ) {
            ret |= m_FloatBtn.isShown();
        }
        if( m_FloatballView != null ) {
            ret |= m_FloatballView.isShown();
        }
        return ret;
    }

    /**
     * Does nothing if the ball was never created or was removed by goneFloatBall. The alpha
     * animation is restarted on every call and cleared again on hide. Like the other show, hide
     * and remove calls, it tests for the view inside its runnable, so a call from another thread
     * right after getInstance or goneFloatBall sees their posted work done.
     */
    public void showFloatBall(int _nPos) {
        if( m_MainAC != null ) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( m_FloatBtn == null )
                        return;
                    m_FloatBtn.setVisibility(View.VISIBLE);
                    Log.d(TAG, "floatBtn visible: " + m_FloatBtn.getAlpha());

                    InitFloatBallAnimate();

                    // Only ordinals 1 to 8 move the ball, while 0 (ORIGINAL) keeps the last
                    // dragged spot. No value that passes this test reaches the default branch
                    // below.
                    if( _nPos > 0 && _nPos < EFloatBallPos.MAX.ordinal() ) {
                        float fX = 0, fY = 0;
                        // getWidth returns the last laid-out size, which is 0 until the ball has
                        // been through a layout pass.
                        float fWidth = m_FloatBtn.getWidth();
                        float fHeight = m_FloatBtn.getHeight();
                        switch( EFloatBallPos.values()[_nPos] )
                        {
                            case LEFT_TOP:
                                break;
                            case LEFT_CENTER:
                                // The root height is divided as an int first: a root 1921 high and
                                // a ball 144 high give 960 - 72 = 888.
                                fY = m_RootView.getMeasuredHeight()/2 - fHeight/2;
                                break;
                            case LEFT_DOWN:
                                fY = m_RootView.getMeasuredHeight() - fHeight;
                                break;
                            case CENTER_TOP:
                                fX = m_RootView.getMeasuredWidth()/2 - fWidth/2;
                                break;
                            case CENTER_DOWN:
                                fX = m_RootView.getMeasuredWidth()/2 - fWidth/2;
                                fY = m_RootView.getMeasuredHeight() - fHeight;
                                break;
                            case RIGHT_TOP:
                                fX = m_RootView.getMeasuredWidth() - fWidth;
                                break;
                            case RIGHT_CENTER:
                                fX = m_RootView.getMeasuredWidth() - fWidth;
                                fY = m_RootView.getMeasuredHeight()/2 - fHeight/2;
                                break;
                            case RIGHT_DOWN:
                                fX = m_RootView.getMeasuredWidth() - fWidth;
                                fY = m_RootView.getMeasuredHeight() - fHeight;
                                break;
                            default:
                                return;
                        }

                        m_FloatBtn.setX(fX);
                        m_FloatBtn.setY(fY);
                    }
                }
            });
        }
    }

    /**
     * Clears the ball's alpha animation before hiding it. INVISIBLE keeps the ball attached and at
     * its position, unlike goneFloatBall.
     */
    public void hideFloatBall() {
        Log.d(TAG, "floatBtn invisible" );
        if( m_MainAC != null ) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( m_FloatBtn == null )
                        return;
                    ClearFloatBallAnimate();
                    m_FloatBtn.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Detaches both views and nulls their fields, so later show and hide calls do nothing and
     * isFloatBallShow returns false until initFloatingBall and initCircleView are called again.
     */
    public void goneFloatBall( ) {
        Log.d(TAG, "floatBtn gone" );
        if( m_MainAC != null ) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( m_FloatBtn == null )
                        return;
                    // These two calls run inline, not queued, because runOnUiThread runs at once
                    // on the UI thread. Both views are hidden and the animation cleared while the
                    // fields still point at them, before the nulling below.
                    hideCircleView();
                    hideFloatBall();
                    // The wrapper layout is removed, not m_FloatBtn itself, because the wrapper is
                    // the root's child.
                    m_RootView.removeView(m_FloatBallLinearLayout);
                    m_RootView.removeView(m_FloatballView);
                    m_FloatBallLinearLayout = null;
                    m_FloatballView = null;
                    m_FloatBtn = null;
                }
            });
        }
    }

    /**
     * Shows only the circle view; callers pair it with hideFloatBall, as the ball's tap handler
     * does.
     */
    public void showCircleView() {
        if( m_MainAC != null ) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( m_FloatballView == null )
                        return;
                    m_FloatballView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * INVISIBLE, not GONE, so the inflated view and its listeners stay in place for the next show.
     */
    public void hideCircleView() {
        if( m_MainAC != null ) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( m_FloatballView == null )
                        return;
                    m_FloatballView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
    /**
     * Needs the UI thread and a non-null m_FloatBtn, which showFloatBall provides. ANIM_NONE and
     * MAX start nothing.
     */
    void InitFloatBallAnimate() {
        if ( EFloatBallAnim.values()[m_nAnimState] != EFloatBallAnim.ANIM_NONE ) {
            if ( EFloatBallAnim.values()[m_nAnimState] == EFloatBallAnim.ANIM_DEFAULT ) {
                m_anim.SetAlphaAnim(m_FloatBtn, 0.8f, 1000);
            }
        }
    }
    /**
     * Called from hideFloatBall under the same conditions; only ANIM_DEFAULT has an animation to
     * clear.
     */
    void ClearFloatBallAnimate() {
        if ( EFloatBallAnim.values()[m_nAnimState] != EFloatBallAnim.ANIM_NONE ) {
            if ( EFloatBallAnim.values()[m_nAnimState] == EFloatBallAnim.ANIM_DEFAULT ) {
                m_anim.ClearAnim(m_FloatBtn);
            }
        }
    }
}

/*
 * Shows a video as an overlay inside the activity's root view, with an optional skip button or
 * tap-to-skip, optional looping, and an optional set of animated decoration views chosen by an
 * integer resource. A caller gets the shared instance from getInstance and calls Play, which
 * queues two UI-thread tasks in order: initVideoView builds the layout and its listeners, then
 * StartVideo sets the URI and starts playback. Stop is reached from the skip button, a tap,
 * completion, an error, the touch-start view or an outside call. It tears everything down on the
 * UI thread, cancels the progress ticker and sends VIDEO_EVENT_FINISH to the registered listener.
 * m_bIsPlaying is the shared flag that blocks a second Play and makes repeated Stop calls
 * harmless.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class XlPlayVideo{
    /**
     * Ordinals match the value of the integer resource read in the constructor, so that value must
     * lie between 0 and 3. A value of 3 (MAX) still fetches XlAnimate, but InitAnimate adds no
     * views for it.
     */
    public enum EPlayVideoAnim{
        ANIM_NONE,
        ANIM_PATCH,
        ANIM_TOUCHSTART,

        MAX
    }
    
    static final String TAG = "XlPlayVideo";
    /**
     * Event name passed to the listener once Stop has removed the video views.
     */
    public static final String VIDEO_EVENT_FINISH = "video_finish";
    
    /**
     * Single instance created by getInstance. Stop sends its finish event through this instance
     * rather than through this.
     */
    static XlPlayVideo m_Inst;
    DisplayMetrics m_Metrics;

    RelativeLayout m_VideoLayout;
    CustomVideoView m_VideoView;
    ImageButton m_Skipbtn = null;
    /**
     * Size in dp of each animated decoration view, scaled by density into pixels; at density 2.0
     * this gives 160 x 80 px.
     */
    final int ANIM_UI_WIDTH = 80;
    final int ANIM_UI_HEIGHT = 40;
    
    /**
     * Size in dp of the skip button; at density 3.0 this gives 270 x 120 px.
     */
    final int SKIP_BTN_WIDTH = 90;
    final int SKIP_BTN_HEIGHT = 40;

    ImageView m_TranslateView = null;
    ImageView m_ScaleView = null;
    ImageView m_RotateView = null;
    ImageView m_AlphaView = null;
    ImageView m_SpriteView = null;
    ProgressBar m_ProgressBar = null;
    Handler m_ProgressHandler = null;
    /**
     * Static, and fetched only when the resource selects an animation mode; InitAnimate uses it
     * only in those same modes.
     */
    private static XlAnimate m_anim = null;
    
    /**
     * Seconds counted by the progress ticker, held between 0 and 100 and reset to 0 by Stop.
     */
    private static int m_nProgressCount = 0;
    
    /**
     * Ordinal into EPlayVideoAnim, taken from the xlplayvideo_anim integer resource.
     */
    int m_nAnimState = 0;

    Activity m_MainAC;
    ViewGroup m_RootView;

    public interface OnEventListener {
        void onEventCall(String _nEvent, String... params);
    }

    /**
     * Playback position in milliseconds, saved by Pause and restored by Resume; StartVideo resets
     * it to 0.
     */
    int position = 0;
    
    /**
     * Set true only inside StartVideo's UI task and false only inside Stop's UI task.
     */
    boolean m_bIsPlaying = false;
    boolean m_bAnimateEnable = false;
    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(OnEventListener _onEventListener){
        m_OnEventListener = _onEventListener;
    }

    /**
     * Stop passes no params, so in that case the listener receives an empty array.
     */
    void notifyOnEventListener(String _nEvent, String... params){
        if(m_OnEventListener != null){
            m_OnEventListener.onEventCall(_nEvent, params);
        }
    }

    /**
     * Uses XlAccountAPI's parent view when one is set, otherwise the activity's content view. The
     * animation mode is fixed here for the instance's lifetime.
     */
    public XlPlayVideo(Activity _ac) {
        m_MainAC = _ac;
        m_RootView = XlAccountAPI.m_ParentView;
        if(m_RootView == null){
            m_RootView = _ac.findViewById(android.R.id.content);
        }
        int animID = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlplayvideo_anim");
        m_nAnimState = m_MainAC.getResources().getInteger(animID);
        if(EPlayVideoAnim.values()[m_nAnimState] != EPlayVideoAnim.ANIM_NONE){
            m_anim = XlAnimate.getInstance();
        }
    }

    /**
     * Creates the instance on the first call only; the activity passed on later calls is ignored.
     */
    public static XlPlayVideo getInstance(Activity _ac) {
        if(m_Inst == null){
            m_Inst = new XlPlayVideo(_ac);
        }
        return m_Inst;
    }
    
    /**
     * Reuses one DisplayMetrics object and refreshes it on every call, so density and pixel sizes
     * follow the current display each time a video is set up.
     */
    void getMetrics(){
        if(m_Metrics == null){
            m_Metrics = new DisplayMetrics();
        }
        WindowManager wm = (WindowManager)m_MainAC.getSystemService(Context.WINDOW_SERVICE);  
        Display display = wm.getDefaultDisplay();  
        display.getMetrics(m_Metrics);
        Log.d(TAG, "density:"+m_Metrics.density);
    }

    /**
     * Reads the metrics on the calling thread before posting, so the UI task and InitAnimate can
     * use density. runOnUiThread runs the task at once on the UI thread and otherwise queues it,
     * so this task always runs before the one StartVideo posts.
     */
    void initVideoView(final int _nX, final int _nY, final int _nWidth, final int _nHeight, final boolean _bCanTouchSkip, final boolean _loop){
        if(m_MainAC != null){
            getMetrics();
            Log.d(TAG, "initVideoView skip: "+_bCanTouchSkip);
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_VideoLayout = new RelativeLayout(m_MainAC);
                    // Sizes are in pixels; MATCH_PARENT passes through unchanged for the
                    // full-screen overload.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(_nWidth, _nHeight);
                    m_VideoLayout.setLayoutParams(params);
    
                    // Offsets are in pixels, relative to the root view.
                    m_VideoLayout.setX(_nX);
                    m_VideoLayout.setY(_nY);
    
                    // Lets child views draw past the layout's bounds, for example while the
                    // decoration views are being animated.
                    m_VideoLayout.setClipChildren(false);
                    Log.d(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(), m_VideoLayout.getY(), _nWidth, _nHeight));
                    m_VideoView = new CustomVideoView(m_MainAC);
                    m_VideoView.setZOrderOnTop(true);
                    m_VideoView.setZOrderMediaOverlay(true);
                    // Looping can only be set on the MediaPlayer once it is prepared. With looping
                    // on, completion does not fire, so the video ends only through skip, tap,
                    // error or Stop.
                    m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if(_loop){
                                mp.setLooping(true);
                            }
                        }
                    });
                    // Resets the player and then tears down the overlay, which also sends the
                    // finish event.
                    m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d(TAG, "video onCompletion!");
                            if(mp != null){
                                mp.reset();
                            }
                            Stop();
                        }
                    });
                    // Returning true marks the error as handled, so VideoView does not go on to
                    // call the completion listener; Stop then runs exactly once here.
                    m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e(TAG, String.format("video onError! what: %d extra: %d", what, extra));
                            if(mp != null){
                                mp.reset();
                            }
                            Stop();
                            return true;
                        }
                    });
    
                    // The button is built only when the pv_skip drawable resolves to a non-zero
                    // id; otherwise m_Skipbtn stays null, and tapping the video becomes the way to
                    // skip.
                    if(_bCanTouchSkip) {
                        int imgID = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "pv_skip");
                        if(imgID != 0) {
                            m_Skipbtn = new ImageButton(m_MainAC);
                            m_Skipbtn.setBackgroundResource(imgID);
                            m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);
                            // At density 2.0 the button is 180 x 80 px, inset 40 px from the right
                            // and 4 px from the top.
                            int h = (int) (SKIP_BTN_HEIGHT * m_Metrics.density);
                            int w = (int) (SKIP_BTN_WIDTH * m_Metrics.density);
                            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
                            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutparams.rightMargin = (int) (20 * m_Metrics.density);
                            layoutparams.topMargin = (int) (2 * m_Metrics.density);
                            m_Skipbtn.setLayoutParams(layoutparams);
                            m_Skipbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "video skip click!");
                                    Stop();
                                }
                            });
                        }else{
                            Log.d(TAG, "skip img not found: drawable/pv_skip.png");
                        }
                    }
    
                    // Returns true so the video view consumes every touch event. Only ACTION_UP
                    // can trigger Stop, and only in the tap-to-skip case.
                    m_VideoView.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent me) {
                            if (me.getAction() == MotionEvent.ACTION_UP) {
                                // tapping the video skips it only when there is no skip button
                                if(_bCanTouchSkip && m_Skipbtn == null){
                                    Stop();
                                }
                            }
                            return true;
                        }
                    });
                    // The video is added before the skip button, so the button is drawn on top in
                    // child order.
                    m_VideoLayout.addView(m_VideoView);
    
                    if (m_Skipbtn != null) {
                        m_VideoLayout.addView(m_Skipbtn);
                    }
    
                    // The layout must already be attached and assigned before InitAnimate adds the
                    // decoration views into it.
                    m_RootView.addView(m_VideoLayout);
                    InitAnimate();
                }
            });
        }
    }

    public void Play(final String _kFile, final boolean _bCanTouchSkip, final boolean _loop){
        if(m_bIsPlaying){
            Log.d(TAG, "video isPlaying!");
            return;
        }
        // This overload fills the root view from (0, 0).
        initVideoView(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, _bCanTouchSkip, _loop);
        StartVideo(_kFile);
    }

    /**
     * Coordinates and sizes are in pixels and go straight to initVideoView.
     */
    public void Play(final String _kFile, final boolean _bCanTouchSkip, final boolean _loop, final int _nX, final int _nY, final int _nWidth, final int _nHeight){
        if(m_bIsPlaying){
            Log.d(TAG, "video isPlaying!");
            return;
        }
        initVideoView(_nX, _nY, _nWidth, _nHeight, _bCanTouchSkip, _loop);
        StartVideo(_kFile);
    }

    /**
     * The string is parsed as a URI, so it needs a scheme such as a file or content path.
     * m_bIsPlaying turns true only when this task runs, not when Play returns.
     */
    void StartVideo(final String _kFile){
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "video start: " + _kFile);
                Uri video_path = Uri.parse(_kFile);
                m_VideoView.setVideoURI(video_path);
                position = 0;
                m_VideoView.seekTo(position);
                m_bIsPlaying = true;
                m_VideoView.start();
            }
        });
    }
    
    /**
     * Can be called from any thread. The flag is checked here to skip posting, and checked again
     * on the UI thread before anything is torn down.
     */
    public void Stop(){
        if(m_bIsPlaying){
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A Stop queued from another thread may arrive after another one has already
                    // torn the video down.
                    if(!m_bIsPlaying)
                        return;
                    Log.d(TAG, "Stop");
                    m_bIsPlaying = false;
                    m_VideoView.stopPlayback();
                    m_VideoLayout.removeAllViews();
                    m_RootView.removeView(m_VideoLayout);
                    // Dropping the references makes the next Play build fresh views; Pause and
                    // Resume are guarded by m_bIsPlaying and do not touch these once the flag is
                    // false.
                    m_VideoView = null;
                    m_VideoLayout = null;
                    m_Skipbtn = null;
                    m_nProgressCount = 0;
                    if(m_ProgressHandler != null){
                        // Removes the queued progress tick, which ends the once-per-second cycle
                        // that InitAnimate started.
                        m_ProgressHandler.removeCallbacksAndMessages(null);
                    }
                    if (m_Inst != null ) {
                        m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
                    }
                }
            });
        }else{
            Log.d(TAG, "No video is playing");
        }
    }

    /**
     * Runs on the calling thread, not posted. It saves the position so Resume can seek back to it.
     */
    public void Pause(){
        if(m_bIsPlaying){
            m_VideoView.pause();
            position = m_VideoView.getCurrentPosition();
            Log.d(TAG, "video pause!");
        }
    }
    
    /**
     * Seeks to the position saved by Pause, or to 0 if Pause was never called during this
     * playback.
     */
    public void Resume(){
        if(m_bIsPlaying){
            m_VideoView.seekTo(position);
            m_VideoView.start();
            Log.d(TAG, "video resume!");
        }
    }

    public void SetVideoAnimateEnable(final boolean _bAnimateEnable){
        Log.d(TAG, "SetVideoAnimateEnable");
        m_bAnimateEnable = _bAnimateEnable;
    }
    
    /**
     * Patch mode adds four decoration views plus a progress bar that advances once per second.
     * Touch-start mode adds five views, including the alpha view, whose click calls Stop. Runs on
     * the UI thread from initVideoView.
     */
    void InitAnimate(){
        if(EPlayVideoAnim.values()[m_nAnimState] != EPlayVideoAnim.ANIM_NONE){
            if(EPlayVideoAnim.values()[m_nAnimState] == EPlayVideoAnim.ANIM_PATCH){
                Log.d(TAG, "InitAnimate patch mode");
                addTranslateBtn();
                addScaleBtn();
                addSpriteBtn();
                addRotateBtn();
                // The bar is 200 x 20 dp, centered on the screen width and 20 px above the screen
                // bottom. For example, width 1080, height 1920 and density 3 give a 600 x 60 bar
                // at x = 240, y = 1840. Screen metrics are used even when the video layout is
                // smaller.
                int nWidth = (int)(200 * m_Metrics.density);
                int nHeight = (int)(20 * m_Metrics.density);
                int nX = m_Metrics.widthPixels / 2 - nWidth / 2;
                int nY = m_Metrics.heightPixels - nHeight - 20;
                m_ProgressBar = m_anim.SetProgressBar(m_MainAC, m_VideoLayout, nX, nY, nWidth, nHeight);
                // Created on the UI thread, so the handler and its callbacks run on the main
                // looper. Stop removes its pending tick, which ends the cycle.
                final Handler handler = new Handler();
                m_ProgressHandler = handler;
                // advance the progress bar once per second
                Runnable runnable = new Runnable(){  
                    @Override   
                    public void run() {   
                          try {  
                                 // Reschedules itself before updating, so an exception from the
                                 // update still leaves the next tick queued.
                                 handler.postDelayed(this, 1000);   
                                 updateProgressCount();
                          } catch (Exception e) {   
                                                                                e.printStackTrace();   
                          }      
                     }   
                };   
                // The first tick is one second after setup, so the bar reaches 100 after about 100
                // seconds.
                handler.postDelayed(runnable, 1000); 
            }
            if(EPlayVideoAnim.values()[m_nAnimState]==EPlayVideoAnim.ANIM_TOUCHSTART){
                Log.d(TAG, "InitAnimate touch to start mode");
                addTranslateBtn();
                addScaleBtn();
                addSpriteBtn();
                addRotateBtn();
                addAlphaBtn();
            }
        }
    }
    
    /**
     * Does nothing when no bar exists, which is the case in every mode except patch.
     */
    public void SetProgress(int _progress){
        if(m_ProgressBar != null){
            m_ProgressBar.setProgress(_progress);
        }
    }
    
    /**
     * Bottom-center view that fades with alpha 0.5 over 500 ms; a click stops the video. It is
     * left out if the asset fails to load.
     */
    void addAlphaBtn(){
        try {
            m_AlphaView = new ImageView(m_MainAC);
            Drawable d = loadSpriteDrawable();
            m_AlphaView.setBackground(d);
            m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);
            int w = (int)(ANIM_UI_WIDTH * m_Metrics.density);
            int h = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.bottomMargin = (int)(10 * m_Metrics.density);
            m_AlphaView.setLayoutParams(layoutparams);
            m_anim.SetAlphaAnim(m_AlphaView, 0.5f, 500);
            m_VideoLayout.addView(m_AlphaView);
            m_AlphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stop();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Top-left view whose frame animation is loaded from the runingcat_png asset folder. Unlike
     * the other decoration views, it has no IOException handling.
     */
    void addSpriteBtn(){
        m_SpriteView = new ImageView(m_MainAC);
        int h = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
        int w = (int)(ANIM_UI_WIDTH * m_Metrics.density);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutparams.leftMargin = (int)(10*m_Metrics.density);
        layoutparams.topMargin = (int)(10*m_Metrics.density);
        m_SpriteView.setLayoutParams(layoutparams);
        m_anim.SetFrameAnimByAssets(m_MainAC, m_SpriteView, "runingcat_png");
        m_SpriteView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_VideoLayout.addView(m_SpriteView);

    }
    /**
     * Bottom-left view that scales to 0.8 over 1000 ms.
     */
    void addScaleBtn(){
        try {
            m_ScaleView = new ImageView(m_MainAC);
            Drawable d = loadSpriteDrawable();
            m_ScaleView.setBackground(d);
            m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);
            int h = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
            int w = (int)(ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.leftMargin = (int)(10*m_Metrics.density);
            layoutparams.bottomMargin = (int)(10*m_Metrics.density);
            m_ScaleView.setLayoutParams(layoutparams);
            m_anim.SetScaleAnim(m_ScaleView, 0.8f, 0.8f, 1000);
            m_VideoLayout.addView(m_ScaleView);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Bottom-right view, raised 25 dp, that rotates over 2000 ms.
     */
    void addRotateBtn(){
        try {
            m_RotateView = new ImageView(m_MainAC);
            Drawable d = loadSpriteDrawable();
            m_RotateView.setBackground(d);
            m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int h = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
            int w = (int)(ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.rightMargin = (int)(10 * m_Metrics.density);
            layoutparams.bottomMargin = (int)(25 * m_Metrics.density);
            m_RotateView.setLayoutParams(layoutparams);
            m_anim.SetRotateAnim(m_RotateView, 2000);
            m_VideoLayout.addView(m_RotateView);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Top-right view that moves by (0, 20) over 600 ms. Unlike the others, it is added to the
     * layout before its animation is set.
     */
    void addTranslateBtn(){
        try {
            m_TranslateView = new ImageView(m_MainAC);
            Drawable d = loadSpriteDrawable();
            m_TranslateView.setBackground(d);
            m_TranslateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int h = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
            int w = (int)(ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutparams.topMargin = (int)(10*m_Metrics.density);
            layoutparams.rightMargin = (int)(10*m_Metrics.density);
            m_TranslateView.setLayoutParams(layoutparams);
            m_VideoLayout.addView(m_TranslateView);
            m_anim.SetTraslateAnim(m_TranslateView, 0,20,600);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * The image that the single-image animated views show, decoded anew for each view. The asset
     * stream is closed again.
     */
    Drawable loadSpriteDrawable() throws IOException {
        // Each call opens and decodes the asset again, so every view gets its own Drawable
        // instance.
        try (InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png")) {
            return Drawable.createFromStream(in, null);
        }
    }

    /**
     * Caps the count at 100. Later ticks keep calling SetProgress with 100 until Stop cancels the
     * handler.
     */
    private void updateProgressCount(){
        if(m_nProgressCount < 100){
            m_nProgressCount ++;
        }
        SetProgress(m_nProgressCount);
    }
}

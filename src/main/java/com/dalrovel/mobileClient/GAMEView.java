/*
 * Draws the game through OpenGL ES 2 and sequences its startup on the GL thread. Each frame,
 * Renderer.onDrawFrame advances a state machine one step. It polls GAMEActivity's static
 * permission and network flags, explains and requests permissions, initializes the activity and
 * then the native library with the surface size, and after that renders a frame each call. The
 * Touch listener runs on the UI thread and filters pointers through JTouchManager. It wraps
 * accepted events in InputRunnable and hands them to queueEvent, so native OnTouch runs on the
 * same thread as OnRender. onPause and onResume set the renderer's mPause flag, which makes
 * onDrawFrame sleep instead of rendering.
 */
package com.dalrovel.mobileClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalrovel.Touch.JTouchManager;
import com.dalrovel.cameratexture.CameraTexture;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

class GAMEView extends GLSurfaceView
{
    private static String TAG = "GAMEView";
    
    private final static boolean DEBUG = false;    

    /**
     * This one instance is given to setRenderer and captured by every InputRunnable, so touches
     * reach the renderer that draws.
     */
    public Renderer RENDERER = new Renderer();
    
    /**
     * When false, the view's own pause and resume are skipped and the GL thread keeps calling
     * onDrawFrame, so mPause alone slows it down.
     */
    public static boolean ENABLEPAUSE = true;
    
    private static EGLContext EGLCONTEXT;
    
    /**
     * onDrawFrame moves at most one state per frame. A transition set in one frame therefore takes
     * effect on the next frame.
     */
    public static enum ViewState 
    {
    	ePermissionExplain,
    	ePermissionExplainWait,
    	eNecessaryPermissionCheck,
    	ePermissionCheck,
    	eActivityInit,       	///< 在這個狀態初始化Activity
    	eCheckNetWork,        	///< check network
    	eCheckNetWorkOK,        ///< check network OK
    	eCheckNetWorkError,        	///< check network error
    	eLibInit,            	///< 在這個狀態初始化Lib
    	eGame,               ///< Game狀態  	
    };        
    
    class Renderer implements GLSurfaceView.Renderer
    {
		public
		Renderer()
		{
		}
		
    	/**
    	 * Set from the UI thread in onPause and onResume. While true, every frame sleeps one
    	 * second and neither advances the state nor renders.
    	 */
    	boolean mPause = false;
    	ViewState   mState  = ViewState.ePermissionExplain;    	
    	/**
    	 * These stay zero until onSurfaceChanged. GLSurfaceView calls that before the first
    	 * onDrawFrame, so eLibInit receives the real size.
    	 */
    	int			mWidth  = 0;   	
    	int			mHeight = 0;
    		
		@Override
		public
		void onDrawFrame(GL10 gl)
		{
    		if(mPause)
    		{
    			try {
    				Thread.sleep(1000);
    			} catch (InterruptedException e)
    			{
    			}
    		} else
    		{
	    		switch (mState)
	    		{
	    		case ePermissionExplain:
	            	{	            		
	            		// The explanation is shown only once. The next state then polls each frame
	            		// until m_bIsPermissionExplain reads false.
	            		GAMEActivity.thisActivity.ShowPermissionExplain();
	            		mState = ViewState.ePermissionExplainWait;
	            	}
	    			break;
	    		case ePermissionExplainWait:
	            	{
	            		if(GAMEActivity.m_bIsPermissionExplain == false)
	            			mState = ViewState.eNecessaryPermissionCheck;
	            	}
	    			break;
	    		case eNecessaryPermissionCheck:	
	            	{	            		
	            		GAMEActivity.thisActivity.RequestPermissions(true);
	            		mState = ViewState.ePermissionCheck;
	            	}
	    			break;
	    		case ePermissionCheck:	
	            	{
	            		// While the necessary permissions report OK but the count is below the
	            		// total, RequestPermissions(false) is called again on every frame. For
	            		// example, with a total of 3 and a count of 2, it repeats until the count
	            		// reaches 3.
	            		if (GAMEActivity.m_bIsNecessaryPermissionOk == true)
	            		{
	            			if (GAMEActivity.m_nNecessaryPermissionCount == GAMEActivity.m_nNecessaryPermissionTotal)
	            				mState = ViewState.eActivityInit;    	    		    			
	            			else
	            			{
	            				GAMEActivity.thisActivity.RequestPermissions(false);
	            			}
	            		}
	            	}
	    			break;
	            case eActivityInit:	
	            	{
	            		// Activity initialization waits for m_bIsPermissionOk. After it runs, the
	            		// next frame goes to native initialization.
	            		if (GAMEActivity.m_bIsPermissionOk == true)
	            		{
		            		GAMEActivity.thisActivity.OnInitialize();
		            		mState = ViewState.eLibInit;
	            		}
	            	}
	                break;
	            case eCheckNetWork:	
	            	{
	        			GAMEActivity.HideLoadingProgress();
	            		if (GAMEActivity.thisActivity.CheckNetworkState(false) == GAMEActivity.networktype.eNT_none)
	            		{
	            			GAMEActivity.m_bReCheckNetwork = true;
	            			mState = ViewState.eCheckNetWorkOK;
	            		}
	            		else
	            		{
	            			mState = ViewState.eCheckNetWorkError;
	            		}
	            		
	            	}
	                break;
                case eCheckNetWorkOK:	
	            	{
                		if (GAMEActivity.m_bReCheckNetwork == false)
                			mState = ViewState.eCheckNetWork;
	            	}
	            	break;
                case eCheckNetWorkError:	
	            	{
                		if (GAMEActivity.m_bIsNetworkOk == true)
                		{
    	            		mState = ViewState.eLibInit;
    	        			GAMEActivity.ShowLoadingProgress("Start Loading. Please wait...");
                		}
	            	}
                	break;
	            case eLibInit:	
	            	{
	            		// Runs on the GL thread with the EGL context current and uses the size
	            		// from the latest onSurfaceChanged. A later resize updates only mWidth,
	            		// mHeight and the viewport.
	            		GAMELib.OnInitialize(GAMEActivity.thisActivity, mWidth, mHeight);
	        			GAMEActivity.HideLoadingProgress();
	            		mState = ViewState.eGame;
	            	}
	                break;
					
	            case eGame:
	        		{
            			// The camera texture and the recording amplitude are updated before
            			// OnRender in the same frame.
            			CameraTexture.Update();
	        			
	        			GAMEActivity.thisActivity.UpdateRecordAmplitude();
                        GAMELib.OnRender();	                          
	        		}
	        		break;
	    		}
    		}
		}

		@Override
		public
		void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// The viewport covers the whole new surface. For example, after a 1080x1920 surface
			// change, both the viewport and the stored size become 1080 by 1920.
			gl.glViewport(0, 0, width, height);
			mWidth = width;
			mHeight = height;

			Log.i(TAG, "Renderer.onSurfaceChanged() width=" +mWidth + " height=" + mHeight + " State = " + mState);
		}

		@Override
		public
		void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Try to get GLInfo
			StringBuilder GLInfo = new StringBuilder();
			// The renderer and version strings are joined into two lines and given to
			// CrashHandler. This happens on every surface creation, including after the context is
			// recreated.
			GLInfo.append("GLRender: ").append(gl.glGetString(GL10.GL_RENDERER));
			GLInfo.append("\n");	
			GLInfo.append("GLVersion: ").append(gl.glGetString(GL10.GL_VERSION));
			CrashHandler.setGLInfo(GLInfo.toString());
	        Log.i("GLInfo", GLInfo.toString());
		}

    
        /* Call native onTouch */
	    public void onTouchAction( int type, int ID, float posX, float posY )
	    {
	    	// Reached only through InputRunnable, so this native call runs on the GL thread.
	    	GAMELib.OnTouch(type, ID, posX, posY);
	    }
	    
	    public void OnTextInput(int encode, int action, byte[] text)
        {
        	GAMELib.OnTextInput(encode, action, text);
        }

    }    

    
    private class Touch implements View.OnTouchListener
    {    	
		  // 管理所有Touch的狀態.
		  JTouchManager m_kTouchManager = new JTouchManager();

		  // 設定GameView
		  GAMEView m_kGameView = null;

		  public 
		  Touch(GAMEView _kGameView)
		  {
		      m_kGameView = _kGameView;
		  }

		  
		  @SuppressLint("NewApi")
		  /// 要得到某一個Pointer，必須要知道其抬到底哪一個pointer
		  private 
		  int getIndex(MotionEvent event) 
		  {
      		// Reads the pointer index packed into the action's high byte. For example, an action
      		// of 0x0105 (pointer down on index 1) gives (0x0105 & 0xFF00) >> 8 = 1.
      		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		  }
		  
		  /// 處理Android上的Touch事件
		  @Override
		  public boolean onTouch(View v, MotionEvent event)
		  {	  	   
		      int _nAction = event.getAction();
		      // Clearing the index bits leaves only the action kind, so the switch matches it no
		      // matter which finger acted.
		      _nAction &= MotionEvent.ACTION_MASK;

			  // 如果有呼叫一些kInputType, 則用下列來處理	      
			  if( GAMELib.m_kInputMethodManager != null )
			  {
				  if(_nAction == MotionEvent.ACTION_POINTER_DOWN ||
					 _nAction == MotionEvent.ACTION_DOWN)
					  GAMELib.EndTextInput();
			  }			  
		      
			  int Action = GAMELib.TOUCH_ACTION_MOVE;
		      // Index 0 is used for ACTION_DOWN and ACTION_UP, where the acting pointer is the
		      // only one.
		      int index = 0;
			  switch (_nAction) {
				  // There is no break here on purpose. The case sets the pointer's index and falls
				  // into ACTION_DOWN's handling.
				  case MotionEvent.ACTION_POINTER_DOWN:
				  {	
					  index = getIndex(event);				  					  					  
					}
		        case MotionEvent.ACTION_DOWN: 
		        {              
		        	Action = GAMELib.TOUCH_ACTION_DWON;
		        	
		            int  ID = event.getPointerId(index);
		            float x = event.getX(index);
		            float y = event.getY(index);                 
					if (m_kTouchManager.OnDown(ID, x , y) != null) 
					{
						if (m_kGameView != null) 
						{
							// queueEvent defers the call to the GL thread, the same thread that
							// runs OnRender.
							GAMEView.this.queueEvent(new InputRunnable(
										m_kGameView.RENDERER, Action, ID, x, y));
								
						}
					}
				    break;
		        }				  
		        // Like pointer down, this falls through into ACTION_UP with the index of the
		        // finger that lifted.
		        case MotionEvent.ACTION_POINTER_UP: 
		        {
		            index = getIndex(event);
		        }
		        case MotionEvent.ACTION_UP:
		        {
		        	Action = GAMELib.TOUCH_ACTION_UP;
		        	
		            int  ID = event.getPointerId(index);
		            float x = event.getX(index);
		            float y = event.getY(index);
					if (m_kTouchManager.OnUp(ID, x , y) != null) 
					{
						if (m_kGameView != null) 
						{
							GAMEView.this.queueEvent(new InputRunnable(
										m_kGameView.RENDERER, Action, ID, x, y));							
						}
					}
				    break;
		        }				  				  
		        case MotionEvent.ACTION_MOVE:
		        {		        				
	            	// One move event carries the positions of every pointer, so each one is passed
	            	// to the touch manager.
	            	int TouchCounter = event.getPointerCount();

	            	for (int i = 0; i < TouchCounter; ++i)
	            	{		            	
			            int  ID = event.getPointerId(i);
			            float x = event.getX(i);
			            float y = event.getY(i);
						if (m_kTouchManager.OnMove(ID, x, y) != null) {
	                        if (m_kGameView != null) {
								float ox = 0.0f;
								float oy = 0.0f;
			                    // 判斷移動距離
			                    if (Math.abs(ox - x)>2.0f && Math.abs(oy - y)>2.0f)
			                    {
									GAMEView.this.queueEvent(new InputRunnable(
											m_kGameView.RENDERER, Action, ID,
											x, y));
			                    }
							}
		            	}
	            	}
	                break;		          		                
		        }
		        case MotionEvent.ACTION_CANCEL:
		        {
		        	// The gesture is cancelled: every finger still down is lifted.
		        	for (int i = 0; i < event.getPointerCount(); ++i)
		        	{
			            int  ID = event.getPointerId(i);
			            float x = event.getX(i);
			            float y = event.getY(i);
						if (m_kTouchManager.OnUp(ID, x, y) != null && m_kGameView != null)
							GAMEView.this.queueEvent(new InputRunnable(
									m_kGameView.RENDERER, GAMELib.TOUCH_ACTION_UP, ID, x, y));
		        	}
				    break;
		        }
			  }

		      // Returning true consumes the event, so the rest of the gesture keeps coming to this
		      // listener.
		      return true;
		  }
		  
		  
		  // 透過queueEvent在GL Thread上執行Touch事件.
		  public 
		  class InputRunnable implements Runnable
		  {
			  /**
			   * The action, id and coordinates are copied into fields because the MotionEvent may
			   * be reused once onTouch returns.
			   */
			  Renderer mRenderer = null;
			  int mAction;
			  int mID;
			  float mX;
			  float mY;

			  public 
			  InputRunnable(Renderer _kRenderer, int _nAction, int _nID, float _fx, float _fy)
			  {
				  mRenderer = _kRenderer;
				  mAction = _nAction;
				  mID = _nID;
				  mX  = _fx;
				  mY  = _fy;				  
			  }
			
			  public void run()
			  {				  
				  if( mRenderer != null )
					  mRenderer.onTouchAction(mAction, mID, mX, mY);
			  }
		  }	    
    }    
            
    public GAMEView(Context context)
    {    	
        super(context);                
        
        boolean Translucent = true;
        if(Translucent)
        	getHolder().setFormat(PixelFormat.TRANSLUCENT);       
              
        setEGLContextClientVersion(2);
        
        // Tegra EGL library uses a 16-bit depth buffer
        int depth = 24; 
        try
        {
        	// If the Tegra EGL library exists and is non-empty, the depth buffer is lowered to 16
        	// bits. Any exception during the check leaves it at 24.
        	File lib = new File("/system/lib/egl/libEGL_tegra.so");
    		if (lib.exists())
    		{
    			if(lib.length() > 0)
    			{
    				depth = 16;
    				Log.i(TAG, "Detect Tegra EGL Library!");
    			}
    		}
		} catch (Exception e)
		{
		}

        if(Translucent)
        	setEGLConfigChooser(8, 8, 8, 8, depth, 0);
        else
        	setEGLConfigChooser(5, 6, 5, 0, depth, 0);
        
        // GLSurfaceView requires the client version and the config chooser to be set before
        // setRenderer, which also starts the GL thread.
        setRenderer(RENDERER);
        setKeepScreenOn(true);
        setOnTouchListener(new Touch(this));
        // Keeps the EGL context across pause when the device allows it, so GL resources can
        // survive a resume.
        setPreserveEGLContextOnPause(true);
        
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public
    void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    }    

    @SuppressWarnings("deprecation")
	@Override
    public 
	void onPause()
    {
    	// The native side is told to pause first, and then mPause makes the render loop sleep.
    	if (ENABLEPAUSE) super.onPause();
    	GAMELib.OnPause();
    	if(RENDERER != null)
    		RENDERER.mPause = true;
    }

    @SuppressWarnings("deprecation")
	@Override
    public 
	void onResume()
    {
    	// The native side is told to resume before the render loop is released to draw again.
    	if (ENABLEPAUSE) super.onResume();
    	GAMELib.OnResume();   
    	if(RENDERER != null)
    		RENDERER.mPause = false;
    }       
        
}

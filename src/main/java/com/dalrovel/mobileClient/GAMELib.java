/*
 * Acts as the static bridge between the Java layer and the native game code. When the class loads,
 * its static block loads the native libraries. It declares the native entry points that Java calls
 * for lifecycle, rendering, sensors, touch, text input, camera, paths and purchases. It also
 * provides two helpers that post text-input requests to the activity's handler. The two static
 * fields are the state it shares with the activity and the view. EndTextInput does nothing until
 * the handler is assigned.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

public class GAMELib {
    public static final int REQUEST_CAMERA_CHECK = 1; /// 檢查Camera是否可以打開
    public static final int REQUEST_CAMERA_ON    = 2; /// 打開Camera預覽
    public static final int REQUEST_CAMERA_OFF   = 3; /// 關閉Camera
    
	/**
	 * Receives the text-input messages built below. EndTextInput checks it for null, but
	 * StartTextInput sends through it directly.
	 */
	static GAMEActivity.GameActivityHandler	m_kGameActivityHandler = null;
	/**
	 * GAMEView's touch listener reads this. While it is non-null, any new finger down first posts
	 * EndTextInput.
	 */
	static InputMethodManager	m_kInputMethodManager = null;
	
    /**
     * Action codes passed as the first argument of OnTouch. GAMEView sends DWON for down, UP for
     * up and cancel, and MOVE for moves.
     */
    static final int TOUCH_ACTION_DWON = 0;
    static final int TOUCH_ACTION_UP   = 1;
    static final int TOUCH_ACTION_MOVE = 2;
    
    static final int TEXTINPUT_UPDATE = 0;
    static final int TEXTINPUT_DONE = 1;
    
    static final int INPUT_TYPE_NONE	 = -1;
	static final int INPUT_TYPE_ACCOUNT  = 0;
	static final int INPUT_TYPE_PASSWORD = 1;
	static final int INPUT_TYPE_TEXT	 = 2;
	static final int INPUT_TYPE_ID       = 3;
	static final int INPUT_TYPE_SERIAL   = 4;
	static final int INPUT_TYPE_NUM      = 5;
	static final int INPUT_TYPE_USERNAME = 6;
	static final int INPUT_TYPE_PHONE    = 7;
    
    static int ENCODE_UTF8  = 0;
    static int ENCODE_UTF16 = 1;
    static int ENCODE_BIG5  = 2;
    
    static int MSG_INITIALIZE	= 0;
    static int MSG_RENDER 		= 1;
    static int MSG_QUIT 		= 2;
    static int MSG_PAUSE		= 3;
    static int MSG_RESUME		= 4;
    static int MSG_BACKPRESS	= 5;
    static int MSG_RESIZE = 6;
    
    static int MSG_TOUCH_DOWN 	= 10;
    static int MSG_TOUCH_MOVE 	= 11;
    static int MSG_TOUCH_UP 	= 12;
    static int MSG_TOUCH 		= 13;
    
    static int MSG_TEXT			= 1001;
    static int MSG_ISQUIT		= 1002;
    
    static
    {
    	// Each library load is wrapped on its own, so one failure is swallowed and the class still
    	// initializes. A native method from a library that failed to load throws
    	// UnsatisfiedLinkError only when it is called.
    	try { 
    		System.loadLibrary("c++_shared");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}
    	
    	try { 
    		System.loadLibrary("freetype");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}
    	
    	try { 
    		System.loadLibrary("openal");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}    	
    	
    	try { 
    		System.loadLibrary("glsl_optimizer");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}

    	// Voice
    	try { 
    		System.loadLibrary("GCloudVoice");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}  
    	
    	// Here we load application library.
    	try { 
    		// The application library is loaded last, after every library listed before it.
    		System.loadLibrary("Build");
    	} catch(Exception e) {
    	} catch(UnsatisfiedLinkError e) {
    	}    	
    	   	
    }
    
    public static void StartTextInput(int _nKeyBoardType, String _strText)
	{	
		// The Message is taken from Android's pool. arg1 carries the keyboard type, obj carries
		// the initial text, and what 1 marks the start-input request for the handler.
		Message msg = Message.obtain();
		msg.arg1 = _nKeyBoardType;
		msg.obj = _strText;
		msg.what = 1;
		m_kGameActivityHandler.sendMessage(msg); //發訊息
	}
    
    public static void EndTextInput()
	{
		if(null != m_kGameActivityHandler)
			m_kGameActivityHandler.sendEmptyMessage(2);
	}
    /**
     * These are implemented in the libraries loaded above. GAMEView calls OnPause and OnResume on
     * the UI thread, and OnInitialize, OnRender and OnTouch on the GL thread.
     */
    public static native void OnUpdateGryoscopeData(float _x, float _y, float _z, double _ts);
    public static native void OnUpdateAccelerometerData(float _x, float _y, float _z);
    public static native void OnUpdateGravityData(float _x, float _y, float _z);
    public static native void OnUpdateRecordData(byte [] pkBuffer, int nBufferSize);
    public static native void OnUpdateRecordAmplitude(int nAmplitude);
    public static native void OnUpdateRecordRecognizeResult(String strRecognizeResult);
    public static native void OnRecognizeError(int retCode);
    public static native void OnTakeScreenShotFullFileName(String strFullFileName);
    public static native void OnGetIAPList(String strIAPList);
    public static native void OnQuit();
    public static native void OnPause();
    public static native void OnResume();
    public static native void OnBackPress();
    public static native void OnVolumeMute();
    public static native void OnVolumeChange(int value);
    /**
     * GAMEView passes the surface width and height it recorded in onSurfaceChanged, widened from
     * int to float.
     */
    public static native void OnInitialize(Activity _pkactivity, float screenx, float screeny);
    
    public static native void OnRender();
    
    public static native void XLoginNotifyPause();
    public static native void XLoginNotifyResume();
    
    public static native void OnLoadNativeCrashHandler();
    public static native void OnLogOut();
    public static native void OnTextInput(int encoding, int action, byte[] text);
    /**
     * action is one of the TOUCH_ACTION codes, and id is the Android pointer id, which stays
     * stable while that finger is down.
     */
    public static native void OnTouch(int action, int id, float x, float y);
    public static native int  GetRequest();
    public static native void OnCameraData(byte[] rot, int width, int height);
    public static native void OnCameraCheck(int opencheck);
    public static native void OnUpdateCameraTrack();
    public static native void SetCameraTrackDir(int direction);
    
    public static native void SetObbPath(String obbpath);
    public static native void SetResourcePath(boolean isexternal, byte[] resourcepath);
    public static native void SetUserDataPath(byte[] userdatapath);
    public static native void SetNoGryoSensor(boolean noGryoSensor);
    public static native void ResetCameraTrack();
    public static native void SetPatchPath(byte[] patchpath);
    public static native void OnSetVersion(byte[] version, byte[] build);
    public static native void OnSetAssetPath(byte[] path);
    public static native int  SendMessage(int msg, int w, int h);
    public static native int  SendMessageF(int msg, float x, float y);
    public static native int  SendMessageT(int msg, int length, byte[] text);
    public static native void SetPlayMovieResult(int state);
    public static native void CGetLoginData(String result, String reason);
    public static native void CGetFBInviteData(String result);
    public static native void CGetFBLogout();
    public static native void CGetFBLogined();
    
    public static native void SetZdLoginData(String uid, String token, String orderId, String amount, String hassdk, String sign);
    
    public static native void OnGetPurchase(byte[] purchase, byte[] signature);
    public static native void OnGooglePurchaseFail(String fail);
    public static native void OnConsumeDone(byte[] sku);
}

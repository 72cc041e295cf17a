package com.dalrovel.mobileClient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrovel.cameratexture.CameraSurfaceView;
import com.dalrovel.cameratexture.CameraTexture;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The game's activity: holds the camera view behind the game view, answers the start-up states
 * of GAMEView (permissions, loading progress, network) and opens the text field that the engine
 * asks for through GAMELib.m_kGameActivityHandler.
 */
public class GAMEActivity extends Activity
{
    public static enum networktype
    {
    	eNT_none,
    	eNT_wifi,
    	eNT_mobile,
    	eNT_other,
    };

    /// 沒有這些權限引擎無法執行: RECORD_AUDIO 給 GAMELib 載入的語音庫
    static final String[] NECESSARY_PERMISSIONS = { Manifest.permission.RECORD_AUDIO };
    static final int REQUEST_NECESSARY_PERMISSION = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;

    public static GAMEActivity thisActivity = null;

    static boolean m_bIsPermissionExplain = false;
    /// The necessary request has been answered; the count says how many of them are granted.
    static boolean m_bIsNecessaryPermissionOk = false;
    static int m_nNecessaryPermissionCount = 0;
    static int m_nNecessaryPermissionTotal = NECESSARY_PERMISSIONS.length;
    static boolean m_bIsPermissionOk = false;
    /// Set while a request waits for its answer, so that never two are open.
    static boolean m_bIsPermissionRequesting = false;

    static boolean m_bReCheckNetwork = false;
    static boolean m_bIsNetworkOk = false;

    static ProgressDialog m_kLoadingDialog = null;

    public boolean ARMode = false;
    public boolean noGRYOSensor = false;
    public int mOrientation = 0;

    FrameLayout m_kLayout;
    GAMEView m_kGameView;
    EditText m_kTextInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	thisActivity = this;
    	CrashHandler.install(this);

    	GAMELib.m_kGameActivityHandler = new GameActivityHandler();
    	GAMELib.m_kInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    	SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	noGRYOSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null;
    	mOrientation = getWindowManager().getDefaultDisplay().getRotation();

    	// The camera preview lies behind the game view.
    	m_kLayout = new FrameLayout(this);
    	m_kLayout.addView(CameraSurfaceView.NewInstance(this));
    	m_kGameView = new GAMEView(this);
    	m_kLayout.addView(m_kGameView);
    	setContentView(m_kLayout);
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	m_kGameView.onPause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	m_kGameView.onResume();
    }

    @Override
    protected void onDestroy()
    {
    	CameraSurfaceView camView = CameraSurfaceView.getInstance();
    	if (camView != null)
    		camView.ReleaseAll();
    	CameraSurfaceView.ReleaseInstance();
    	super.onDestroy();
    }

    public void SetARMode(boolean _bARMode)
    {
    	ARMode = _bARMode;
    }

    /**
     * Called on the GL thread; the dialog is shown on the UI thread and its OK lets GAMEView go on.
     */
    public void ShowPermissionExplain()
    {
    	m_bIsPermissionExplain = true;
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			new AlertDialog.Builder(GAMEActivity.this)
    				.setMessage("The game records your voice for the voice chat, and it needs that permission to start.")
    				.setCancelable(false)
    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						m_bIsPermissionExplain = false;
    					}
    				})
    				.show();
    		}
    	});
    }

    /**
     * Asks for the necessary permissions that are still refused. _bFirst starts the check over;
     * false asks again. Does nothing while a request is open.
     */
    public void RequestPermissions(boolean _bFirst)
    {
    	if (m_bIsPermissionRequesting)
    		return;
    	if (_bFirst)
    	{
    		m_bIsNecessaryPermissionOk = false;
    		m_bIsPermissionOk = false;
    	}
    	ArrayList<String> refused = RefusedNecessaryPermissions();
    	if (refused.isEmpty())
    	{
    		CountNecessaryPermissions();
    		return;
    	}
    	m_bIsPermissionRequesting = true;
    	requestPermissions(refused.toArray(new String[0]), REQUEST_NECESSARY_PERMISSION);
    }

    /// Below API 23 every permission is granted at install, so none is refused there.
    ArrayList<String> RefusedNecessaryPermissions()
    {
    	ArrayList<String> refused = new ArrayList<String>();
    	for (String permission : NECESSARY_PERMISSIONS)
    	{
    		if (checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
    			refused.add(permission);
    	}
    	return refused;
    }

    void CountNecessaryPermissions()
    {
    	m_nNecessaryPermissionCount = m_nNecessaryPermissionTotal - RefusedNecessaryPermissions().size();
    	m_bIsPermissionOk = m_nNecessaryPermissionCount == m_nNecessaryPermissionTotal;
    	m_bIsNecessaryPermissionOk = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	if (requestCode == REQUEST_NECESSARY_PERMISSION)
    	{
    		m_bIsPermissionRequesting = false;
    		CountNecessaryPermissions();
    	}
    	else if (requestCode == REQUEST_CAMERA_PERMISSION)
    	{
    		CameraTexture.CheckPermissionResult(permissions, grantResults);
    	}
    }

    /**
     * Runs on the GL thread in eActivityInit: tells the engine where its files are, then
     * initialises it. eLibInit hides the progress again.
     */
    public void OnInitialize()
    {
    	ShowLoadingProgress("Start Loading. Please wait...");
    	GAMELib.SetResourcePath(false, getFilesDir().getAbsolutePath().getBytes(StandardCharsets.UTF_8));
    	GAMELib.SetUserDataPath(getDir("userdata", Context.MODE_PRIVATE).getAbsolutePath().getBytes(StandardCharsets.UTF_8));
    	GAMELib.SetNoGryoSensor(noGRYOSensor);
    }

    public static void ShowLoadingProgress(final String _strMessage)
    {
    	thisActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (m_kLoadingDialog == null)
    				m_kLoadingDialog = ProgressDialog.show(thisActivity, "", _strMessage, true, false);
    			else
    				m_kLoadingDialog.setMessage(_strMessage);
    		}
    	});
    }

    public static void HideLoadingProgress()
    {
    	thisActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (m_kLoadingDialog != null)
    				m_kLoadingDialog.dismiss();
    			m_kLoadingDialog = null;
    		}
    	});
    }

    /**
     * The kind of the active connection, eNT_none without one; _bWifiOnly counts only Wi-Fi.
     * m_bIsNetworkOk follows the answer.
     */
    public networktype CheckNetworkState(boolean _bWifiOnly)
    {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	networktype type = networktype.eNT_none;
    	if (info != null && info.isConnected())
    	{
    		if (info.getType() == ConnectivityManager.TYPE_WIFI)
    			type = networktype.eNT_wifi;
    		else if (_bWifiOnly)
    			type = networktype.eNT_none;
    		else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
    			type = networktype.eNT_mobile;
    		else
    			type = networktype.eNT_other;
    	}
    	m_bIsNetworkOk = type != networktype.eNT_none;
    	return type;
    }

    /**
     * Nothing in this client records sound, so there is no level to hand to
     * GAMELib.OnUpdateRecordAmplitude.
     */
    public void UpdateRecordAmplitude()
    {
    }

    /// Runs on the UI thread: opens a text field with the soft keyboard; its text goes to the engine.
    void OpenTextInput(int _nKeyBoardType, String _strText)
    {
    	CloseTextInput();
    	m_kTextInput = new EditText(this);
    	if (_nKeyBoardType == GAMELib.INPUT_TYPE_PASSWORD)
    		m_kTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	else if (_nKeyBoardType == GAMELib.INPUT_TYPE_NUM)
    		m_kTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    	else if (_nKeyBoardType == GAMELib.INPUT_TYPE_PHONE)
    		m_kTextInput.setInputType(InputType.TYPE_CLASS_PHONE);
    	else
    		m_kTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
    	m_kTextInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	m_kTextInput.setText(_strText);
    	m_kTextInput.addTextChangedListener(new TextWatcher() {
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		public void onTextChanged(CharSequence s, int start, int before, int count) {}
    		public void afterTextChanged(Editable s) {
    			SendTextInput(GAMELib.TEXTINPUT_UPDATE, s.toString());
    		}
    	});
    	m_kTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			if (actionId != EditorInfo.IME_ACTION_DONE)
    				return false;
    			CloseTextInput();
    			return true;
    		}
    	});
    	m_kLayout.addView(m_kTextInput, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    	m_kTextInput.requestFocus();
    	GAMELib.m_kInputMethodManager.showSoftInput(m_kTextInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /// Sends the text with TEXTINPUT_DONE and closes the field; does nothing with none open.
    void CloseTextInput()
    {
    	if (m_kTextInput == null)
    		return;
    	SendTextInput(GAMELib.TEXTINPUT_DONE, m_kTextInput.getText().toString());
    	GAMELib.m_kInputMethodManager.hideSoftInputFromWindow(m_kTextInput.getWindowToken(), 0);
    	m_kLayout.removeView(m_kTextInput);
    	m_kTextInput = null;
    }

    void SendTextInput(final int _nAction, String _strText)
    {
    	final byte[] text = _strText.getBytes(StandardCharsets.UTF_8);
    	m_kGameView.queueEvent(new Runnable() {
    		public void run() {
    			m_kGameView.RENDERER.OnTextInput(GAMELib.ENCODE_UTF8, _nAction, text);
    		}
    	});
    }

    /**
     * Carries GAMELib.StartTextInput (1: arg1 the INPUT_TYPE_*, obj the text) and EndTextInput (2)
     * to the UI thread.
     */
    class GameActivityHandler extends Handler
    {
    	GameActivityHandler()
    	{
    		super(Looper.getMainLooper());
    	}

    	@Override
    	public void handleMessage(Message msg)
    	{
    		if (msg.what == 1)
    			OpenTextInput(msg.arg1, (String) msg.obj);
    		else if (msg.what == 2)
    			CloseTextInput();
    	}
    }
}

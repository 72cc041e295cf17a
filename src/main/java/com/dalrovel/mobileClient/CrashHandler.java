package com.dalrovel.mobileClient;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes a crash report (the GL info of the last surface and the stack trace) to the app's files
 * folder, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static String m_strGLInfo = "";
    private static File m_kReportDir = null;

    private final Thread.UncaughtExceptionHandler m_kDefaultHandler;

    private CrashHandler(Thread.UncaughtExceptionHandler _kDefaultHandler)
    {
    	m_kDefaultHandler = _kDefaultHandler;
    }

    /// Installed once per process; a later activity only moves the report folder.
    public static void install(Context _kContext)
    {
    	m_kReportDir = _kContext.getFilesDir();
    	Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    	if (!(current instanceof CrashHandler))
    		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
    }

    public static void setGLInfo(String _strGLInfo)
    {
    	m_strGLInfo = _strGLInfo;
    }

    @Override
    public void uncaughtException(Thread _kThread, Throwable _kError)
    {
    	File report = new File(m_kReportDir, "crash_" + System.currentTimeMillis() + ".txt");
    	try (PrintWriter writer = new PrintWriter(new FileWriter(report)))
    	{
    		writer.println(m_strGLInfo);
    		writer.println("Thread: " + _kThread.getName());
    		_kError.printStackTrace(writer);
    	} catch (Exception e)
    	{
    		Log.e("CrashHandler", "cannot write " + report, e);
    	}
    	if (m_kDefaultHandler != null)
    		m_kDefaultHandler.uncaughtException(_kThread, _kError);
    }
}

/*
 * Shadows GAMELib's static natives for Robolectric: each call only prints its name and arguments
 * as one line and adds that line to CALLS, with byte arrays shown as UTF-8 text. GetRequest
 * returns the next queued REQUESTS value, else 0, and reset clears both.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the native game engine (libBuild and the libraries GAMELib loads), which cannot be
 * had here: a Robolectric shadow of GAMELib's natives that the Java code calls. Each call prints
 * one line and is kept in CALLS; GetRequest answers from REQUESTS (the engine asking for the
 * camera), else 0. It plays no game.
 */
@Implements(GAMELib.class)
public class ShadowGAMELib {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static final Queue<Integer> REQUESTS = new ConcurrentLinkedQueue<Integer>();

    static void call(String _name, Object... _args) {
        StringBuilder line = new StringBuilder(_name).append('(');
        for (int i = 0; i < _args.length; ++i)
            line.append(i == 0 ? "" : ", ").append(_args[i]);
        String text = line.append(')').toString();
        System.out.println("engine: " + text);
        CALLS.add(text);
    }

    static String text(byte[] _bytes) {
        return new String(_bytes, StandardCharsets.UTF_8);
    }

    @Resetter
    public static void reset() {
        CALLS.clear();
        REQUESTS.clear();
    }

    @Implementation
    protected static void OnInitialize(Activity _pkactivity, float screenx, float screeny) {
        call("OnInitialize", _pkactivity.getClass().getSimpleName(), screenx, screeny);
    }

    @Implementation
    protected static void OnRender() {
        call("OnRender");
    }

    @Implementation
    protected static void OnPause() {
        call("OnPause");
    }

    @Implementation
    protected static void OnResume() {
        call("OnResume");
    }

    @Implementation
    protected static void OnTouch(int action, int id, float x, float y) {
        call("OnTouch", action, id, x, y);
    }

    @Implementation
    protected static void OnTextInput(int encoding, int action, byte[] text) {
        call("OnTextInput", encoding, action, text(text));
    }

    @Implementation
    protected static int GetRequest() {
        Integer request = REQUESTS.poll();
        int answer = request == null ? 0 : request;
        call("GetRequest", "=" + answer);
        return answer;
    }

    @Implementation
    protected static void OnCameraData(byte[] rot, int width, int height) {
        call("OnCameraData", rot.length + " bytes", width, height);
    }

    @Implementation
    protected static void OnCameraCheck(int opencheck) {
        call("OnCameraCheck", opencheck);
    }

    @Implementation
    protected static void SetCameraTrackDir(int direction) {
        call("SetCameraTrackDir", direction);
    }

    @Implementation
    protected static void SetResourcePath(boolean isexternal, byte[] resourcepath) {
        call("SetResourcePath", isexternal, text(resourcepath));
    }

    @Implementation
    protected static void SetUserDataPath(byte[] userdatapath) {
        call("SetUserDataPath", text(userdatapath));
    }

    @Implementation
    protected static void SetNoGryoSensor(boolean noGryoSensor) {
        call("SetNoGryoSensor", noGryoSensor);
    }
}

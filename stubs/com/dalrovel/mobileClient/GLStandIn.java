package com.dalrovel.mobileClient;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL driver, which Robolectric does not have: a GL10 that answers
 * glGetString with a plain text and does nothing else.
 */
public class GLStandIn {
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((Integer) args[0] == GL10.GL_RENDERER ? "Stand-in renderer" : "OpenGL ES 2.0 stand-in")
                        : null);
    }
}
